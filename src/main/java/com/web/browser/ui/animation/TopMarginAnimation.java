/*
 * Slides a view inside a LinearLayout by rewriting its top margin on every animation frame, moving
 * linearly from the margin captured at construction to the target.
 */
package com.web.browser.ui.animation;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.LinearLayout;

/**
 * Moves a view of a LinearLayout by animating its top margin from the current value to the target.
 */
public class TopMarginAnimation extends Animation {
    private final View view;
    private final int startTopMargin;
    private final int targetTopMargin;

    public TopMarginAnimation(View view, int targetTopMargin) {
        this.view = view;
        // The start margin is read once, here, so build the animation just before starting it; the
        // view's params must be LinearLayout.LayoutParams or this cast throws.
        this.startTopMargin = ((LinearLayout.LayoutParams) view.getLayoutParams()).topMargin;
        this.targetTopMargin = targetTopMargin;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
        // E.g. start 0, target -120 and interpolatedTime 0.5 give a margin of -60.
        params.topMargin = startTopMargin + (int) ((targetTopMargin - startTopMargin) * interpolatedTime);
        view.setLayoutParams(params);
    }

    @Override
    public boolean willChangeBounds() {
        // Each frame resets the layout params, so the view's bounds do change.
        return true;
    }
}
