// Replacement of the SeekArc view library com.triggertrap.seekarc (not served): a small working
// version with the members this app calls. See README.
package com.triggertrap.seekarc;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A circle that shows a progress of 0 to 100 as an arc from the top, clockwise; touching it moves
 * the progress to the touched angle and tells the listener.
 */
public class SeekArc extends View {

    public interface OnSeekArcChangeListener {
        void onProgressChanged(SeekArc seekArc, int progress, boolean fromUser);

        void onStartTrackingTouch(SeekArc seekArc);

        void onStopTrackingTouch(SeekArc seekArc);
    }

    static final int MAX = 100;
    int progress = 0;
    OnSeekArcChangeListener listener;
    final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    final RectF arcRect = new RectF();

    public SeekArc(Context context) {
        this(context, null);
    }

    /**
     * The AttributeSet only reaches View: none of the library's arc attributes, such as sweep
     * angle, start angle, arc width or thumb, are read, and the colours and widths are fixed here.
     */
    public SeekArc(Context context, AttributeSet attrs) {
        super(context, attrs);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setColor(Color.LTGRAY);
        arcPaint.setStrokeWidth(4);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setColor(Color.rgb(0xff, 0x98, 0x00));
        progressPaint.setStrokeWidth(8);
    }

    public void setOnSeekArcChangeListener(OnSeekArcChangeListener l) {
        listener = l;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int p) {
        updateProgress(p, false);
    }

    void updateProgress(int p, boolean fromUser) {
        p = Math.max(0, Math.min(MAX, p));
        if (p == progress) {
            return;
        }
        progress = p;
        if (listener != null) {
            listener.onProgressChanged(this, progress, fromUser);
        }
        invalidate();
    }

    /**
     * No thumb is drawn in this stub, unlike the library.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        float pad = progressPaint.getStrokeWidth();
        arcRect.set(pad, pad, getWidth() - pad, getHeight() - pad);
        canvas.drawArc(arcRect, -90, 360, false, arcPaint);
        canvas.drawArc(arcRect, -90, 360f * progress / MAX, false, progressPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (listener != null) {
                    listener.onStartTrackingTouch(this);
                }
                updateProgress(progressAt(event.getX(), event.getY()), true);
                return true;
            case MotionEvent.ACTION_MOVE:
                updateProgress(progressAt(event.getX(), event.getY()), true);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                updateProgress(progressAt(event.getX(), event.getY()), true);
                if (listener != null) {
                    listener.onStopTrackingTouch(this);
                }
                return true;
        }
        return false;
    }

    // the progress at a point: its angle around the centre, clockwise from the top
    int progressAt(float x, float y) {
        double angle = Math.toDegrees(Math.atan2(x - getWidth() / 2f, getHeight() / 2f - y));
        if (angle < 0) {
            angle += 360;
        }
        return (int) Math.round(angle * MAX / 360);
    }
}
