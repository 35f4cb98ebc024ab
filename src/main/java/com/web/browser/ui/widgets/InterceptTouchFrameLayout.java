/*
 * Passes the first event of each touch to an optional listener as the touch reaches this layout,
 * without taking the touch away from the children.
 */
package com.web.browser.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * FrameLayout that lets a listener see each touch before its children do. The touch still goes
 * on to the children.
 */
public class InterceptTouchFrameLayout extends FrameLayout {

    private InterceptListener interceptListener;

    public InterceptTouchFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * @param listener called on the start of each touch; null removes it
     */
    public void setInterceptListener(InterceptListener listener) {
        interceptListener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Checking only ACTION_DOWN gives the listener one call per gesture; with no listener the
        // layout behaves like a plain FrameLayout.
        if (interceptListener != null && ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            interceptListener.onInterceptTouchEvent(ev);
        }
        // The FrameLayout result is returned unchanged, so the listener can never take over the
        // gesture.
        return super.onInterceptTouchEvent(ev);
    }

    public interface InterceptListener {
        void onInterceptTouchEvent(MotionEvent ev);
    }
}
