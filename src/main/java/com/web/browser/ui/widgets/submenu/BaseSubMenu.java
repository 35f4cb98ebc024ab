/*
 * Wraps one PopupWindow that is focusable and closes on outside touches, plus an OPENED/CLOSED
 * flag that isOpened reports; the builder of type T is kept for subclasses.
 */
package com.web.browser.ui.widgets.submenu;

import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.widget.PopupWindow;

public class BaseSubMenu<T extends SubMenuBuilder> {

    protected T builder;
    protected PopupWindow popupWindow;

    protected enum State {
        OPENED, CLOSED
    }

    protected State state = State.CLOSED;

    public BaseSubMenu(T builder) {
        this.builder = builder;
        popupWindow = new PopupWindow();
        popupWindow.setBackgroundDrawable(new ColorDrawable());
        popupWindow.setFocusable(true);
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);
        // A dismissal not made through close leaves state OPENED for 250 ms more, so isOpened
        // still returns true in that window; close sets CLOSED at once.
        popupWindow.setOnDismissListener(() -> new Handler().postDelayed(() -> state = State.CLOSED, 250));
    }

    public final void close() {
        state = State.CLOSED;
        popupWindow.dismiss();
    }

    public final boolean isOpened() {
        return state == State.OPENED;
    }
}
