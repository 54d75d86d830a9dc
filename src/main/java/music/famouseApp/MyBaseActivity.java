/*
 * Base activity that, once a layout is set, sends an analytics screen-view hit and adds a smart
 * banner ad. It also tracks its global event listeners so they are removed when the activity is
 * destroyed. Subclasses should call setTitle before setContentView so the screen name includes the
 * title, and should register handlers through listen.
 */
package music.famouseApp;

import Interfaces.EventHandler_yo;

import Listner_you.Listner;

import MyClasses.Globals;

import FenbeNex.DbHelper;

import MyUtils.UPref;

import android.os.Bundle;
import android.os.PersistableBundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.List;

public class MyBaseActivity extends AppCompatActivity
{
    public List<Listner> listeners = new ArrayList<>();
    String title;
    Tracker mTracker;
    AdView mAdView;

    /**
     * Registers the handler for tag v on the shared event bus and keeps the returned handle, so
     * onDestroy can unregister it and no callback reaches a destroyed activity.
     */
    public Listner listen(String v, EventHandler_yo eventHandler)
    {
        Listner l = Globals.getGlobalEvent().addEventListner(v, eventHandler);
        listeners.add(l);
        return l;
    }

    /**
     * This overloads rather than overrides the CharSequence version. A String argument only stores
     * the name used for the analytics screen and leaves the action bar title as it is.
     */
    void setTitle(String title)
    {
        this.title = title;
    }

    @Override
    public void setContentView(int layoutResID)
    {
        super.setContentView(layoutResID);

        RelativeLayout adViewHolder = findViewById(R.id.adviewHolder);
        RelativeLayout adViewHolderTop = findViewById(R.id.adviewHolderTop);

        // Analytics errors are logged and swallowed so the banner below is still set up.
        try
        {
            MyApp application = (MyApp) getApplication();
            mTracker = application.getDefaultTracker();
            mTracker.setScreenName("Activity~" + title);
            mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        }
        catch (Exception ee)
        {
            Log.e("tag7", "myBase activity exception while calling analytics");
            ee.printStackTrace();

        }


        // A bannerPosition of 1 moves the ad into the top holder, but only if the layout has one;
        // otherwise the bottom holder is kept. A layout with neither holder gets no ad.
        if (new UPref("bannerPosition").getIntValue(this) == 1)
        {
            if (adViewHolderTop != null)
                adViewHolder = adViewHolderTop;
        }
        if (adViewHolder != null)
        {
            String bnr = new UPref("banner").getStringValue(this);
            // A stored unit id shorter than five characters, including an empty one, falls back to
            // the resource value.
            if (bnr.length() < 5)
                bnr = getString(R.string.banner_ad_unit);

            mAdView = new AdView(this);
            mAdView.setAdSize(AdSize.SMART_BANNER);
            mAdView.setAdUnitId(bnr);

            adViewHolder.addView(mAdView);
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mAdView.getLayoutParams();
            lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
            mAdView.setLayoutParams(lp);

            // The ad stays hidden until onAdLoaded fires, so a pending or failed request takes no
            // space.
            mAdView.setVisibility(View.GONE);
            AdRequest adRequest = new AdRequest.Builder()
                    .build();
            mAdView.setAdListener(new AdListener()
            {
                @Override
                public void onAdLoaded()
                {
                    super.onAdLoaded();
                    mAdView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAdFailedToLoad(int i)
                {
                    super.onAdFailedToLoad(i);
                    mAdView.setVisibility(View.GONE);
                }
            });

            mAdView.loadAd(adRequest);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState, @Nullable PersistableBundle persistentState)
    {
        super.onCreate(savedInstanceState, persistentState);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        DbHelper.destroy();
        if (mAdView != null)
            mAdView.destroy();

        // Each recorded handle is removed from the global bus, and the list is then cleared and
        // nulled.
        if (listeners != null)
        {
            for (int i = 0; i < listeners.size(); i++)
                Globals.getGlobalEvent().removeEventListner(listeners.get(i));
            listeners.clear();
            listeners = null;
        }
    }
}
