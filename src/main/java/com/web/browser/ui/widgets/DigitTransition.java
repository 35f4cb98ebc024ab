/*
 * Animates the address bar's children when they appear, disappear or change bounds, with all
 * animations lasting 150 ms.
 */
package com.web.browser.ui.widgets;

import android.animation.LayoutTransition;

/**
 * Layout transition of the address bar: its buttons fade in and out quickly when the bar changes
 * mode, and the others slide to their new places, also when the tab count text changes width.
 */
public class DigitTransition extends LayoutTransition {

    public DigitTransition() {
        super();
        setDuration(150);
        // CHANGING is off by default in LayoutTransition; turning it on animates children whose
        // bounds change while no child is added or removed.
        enableTransitionType(LayoutTransition.CHANGING);
    }
}
