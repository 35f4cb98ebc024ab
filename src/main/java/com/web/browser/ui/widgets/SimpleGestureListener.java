package com.web.browser.ui.widgets;

import android.view.GestureDetector;

/**
 * Gesture listener with no-op callbacks; users override only the gestures they handle.
 */
public class SimpleGestureListener extends GestureDetector.SimpleOnGestureListener {
}
