/*
 * Reports a touch that starts on empty space of the list, then lets the touch go on to normal
 * RecyclerView handling.
 */
package com.web.browser.ui.widgets;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * RecyclerView that reports a touch landing on none of its items, e.g. on the empty space below
 * the last row.
 */
public class CustomRecyclerView extends RecyclerView {

    private OnOutsideTouchListener outsideTouchListener;

    public CustomRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnOutsideTouchListener(OnOutsideTouchListener listener) {
        outsideTouchListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // Only ACTION_DOWN is checked, so one gesture gives at most one report. findChildViewUnder
        // takes the touch coordinates in this view's own space and returns null when no item
        // covers that point.
        if (e.getActionMasked() == MotionEvent.ACTION_DOWN
                && findChildViewUnder(e.getX(), e.getY()) == null) {
            outsideTouchListener.onOutsideTouch();
        }
        // The event is always handed on, so scrolling and item touches still work after the
        // report.
        return super.onTouchEvent(e);
    }

    public interface OnOutsideTouchListener {
        void onOutsideTouch();
    }
}
