/*
 * A subtype of IllegalStateException, so handlers for IllegalStateException also catch it. It
 * carries only a message.
 */
package com.web.browser.ui.widgets;

/**
 * Thrown when a tab screenshot cannot be taken or would be useless (failed load, zero width, blank
 * page).
 */
public class CaptureIllegalStateException extends IllegalStateException {

    public CaptureIllegalStateException(String message) {
        super(message);
    }
}
