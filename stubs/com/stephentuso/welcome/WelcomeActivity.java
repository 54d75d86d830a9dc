// Replacement of the welcome-screen library com.stephentuso.welcome (not served): a small working
// version with the members this app calls. See README.
package com.stephentuso.welcome;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Shows the pages of configuration() one after another: the button or a swipe to the left goes on,
 * a swipe to the right goes back; past the last page (by the button, or by a swipe when
 * swipeToDismiss) the activity finishes.
 */
public abstract class WelcomeActivity extends AppCompatActivity {
    protected abstract WelcomeConfiguration configuration();

    WelcomeConfiguration config;
    int position = 0;
    LinearLayout root;
    ImageView image;
    TextView title, description;
    Button next;
    float downX;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        config = configuration();
        if (savedInstanceState != null) {
            position = savedInstanceState.getInt("position", 0);
        }
        // Every page is drawn in one plain vertical layout with a single Next or Done button and
        // no skip button, unlike the library's WelcomeActivity, which pages through a ViewPager
        // and offers Skip by default.
        root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        image = new ImageView(this);
        title = new TextView(this);
        description = new TextView(this);
        next = new Button(this);
        title.setTextColor(Color.WHITE);
        title.setTextSize(24);
        title.setGravity(Gravity.CENTER);
        description.setTextColor(Color.WHITE);
        description.setGravity(Gravity.CENTER);
        root.addView(image);
        root.addView(title);
        root.addView(description);
        root.addView(next);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPage(position + 1, true);
            }
        });
        root.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    downX = event.getX();
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    float dx = event.getX() - downX;
                    if (Math.abs(dx) > v.getWidth() / 4f) {
                        showPage(dx < 0 ? position + 1 : position - 1, config.swipeToDismiss);
                    }
                }
                return true;
            }
        });
        setContentView(root);
        showPage(position, false);
    }

    void showPage(int p, boolean mayFinish) {
        if (p >= config.pages.size()) {
            if (mayFinish) {
                finish();
            }
            return;
        }
        if (p < 0) {
            return;
        }
        position = p;
        WelcomePage page = config.pages.get(p);
        int color = page.backgroundColorResId != 0 ? page.backgroundColorResId : config.defaultBackgroundColorResId;
        if (color != 0) {
            root.setBackgroundColor(ContextCompat.getColor(this, color));
        }
        image.setImageResource(page.drawableResId);
        title.setText(page.title);
        description.setText(page.description);
        next.setText(p == config.pages.size() - 1 ? "Done" : "Next");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("position", position);
    }
}
