/*
 * Static wrappers around InputMethodManager. The Activity overload picks a view whose window token
 * to use and delegates to the View overload.
 */
package com.web.browser.ui.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Shows and hides the soft keyboard.
 */
public class KeyboardUtils {

    public static void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Flags 0 asks for the keyboard to be hidden however it was opened. Only the view's window
        // token is used.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /** Hides the keyboard of the focused view, or of the window when nothing has focus. */
    public static void hideKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        // The decor view is the fallback, so a view of this window is always passed even when
        // nothing has focus.
        hideKeyboard(view != null ? view : activity.getWindow().getDecorView());
    }

    /** Focuses the view and opens the keyboard for it. */
    public static void showKeyboard(View view) {
        // Focus comes first because showSoftInput acts on the focused view. SHOW_IMPLICIT marks
        // the request as not made explicitly by the user.
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }
}
