package com.web.browser.ui.widgets.submenu;

import android.support.annotation.NonNull;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;

import iron.web.jalepano.browser.R;

/**
 * List submenu, using standard {@link android.widget.ListView} and an adapter.
 *
 * <p>
 * NOTE: Submenu does not track changes made to presented data, and overall is a "one-time" component.
 * Just create/show it when you need it, and forget about it until next time.
 */
public class ListSubMenu<T> extends BaseSubMenu<SubMenuViewBuilder<T, AdapterView.OnItemClickListener>> {

    public ListSubMenu(@NonNull SubMenuViewBuilder<T, AdapterView.OnItemClickListener> builder) {
        super(builder);
    }

    /**
     * Opens the menu. Please note, that the data will not be synchronized! You should just create
     * a new instance of submenu when the data was changed.
     */
    public void openMenu(View triggerView, T list) {
        // Calls are ignored while the menu is open, so a second tap cannot replace the content of
        // a popup already on screen. The state is set to OPENED before the popup is shown.
        if (triggerView == null || triggerView.getContext() == null || state == State.OPENED) return;

        state = State.OPENED;

        // The wrapper dismisses the popup before it forwards the click, so the builder's listener
        // runs with the menu already closed. When that listener is null, a click only closes the
        // menu.
        popupWindow.setContentView(builder.createView(list, (adapterView, view, position, id) -> {
            popupWindow.dismiss();
            if (builder.getItemClickListener() != null) {
                builder.getItemClickListener().onItemClick(adapterView, view, position, id);
            }
        }));
        popupWindow.setWidth(builder.getWidth());
        popupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        popupWindow.setAnimationStyle(R.style.Widget_PopupWindowMenu_Animation);

        // post the showAtLocation to the end of the UI-queue
        triggerView.post(() -> showAtAnchor(triggerView));
    }

    /**
     * The view is checked again because this runs later, from the view's post queue.
     */
    protected void showAtAnchor(View triggerView) {
        if (triggerView == null || triggerView.getContext() == null) return;
        popupWindow.showAtLocation(triggerView, builder.getGravity(triggerView),
                triggerView.getResources().getDimensionPixelSize(R.dimen.tabs_submenu_right_padding_x),
                triggerView.getResources().getDimensionPixelSize(R.dimen.tabs_submenu_right_padding_y));
    }
}
