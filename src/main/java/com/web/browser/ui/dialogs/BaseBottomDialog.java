/*
 * Base for the app's bottom sheets: subclasses inflate their layout through setContent in onCreate
 * and wire each entry with onTap, so every sheet uses the full-width style and closes before it
 * acts.
 */
package com.web.browser.ui.dialogs;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import iron.web.jalepano.browser.R;

/**
 * Bottom sheet as wide as the screen and as tall as its content, whose entries close it before
 * they act.
 */
public abstract class BaseBottomDialog extends BottomSheetDialog {

    protected BaseBottomDialog(@NonNull Context context) {
        super(context, R.style.Widget_BottomSheet_Full);
    }

    /**
     * Shows the layout as the sheet's content and returns it.
     */
    protected final View setContent(int layoutId) {
        // Inflated without a parent, so the layout root's own size params are not applied; the
        // window size is set explicitly below.
        View view = LayoutInflater.from(getContext()).inflate(layoutId, null);
        setContentView(view);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        return view;
    }

    /**
     * A tap on the view closes the sheet, then runs the action.
     */
    protected final void onTap(View view, Runnable action) {
        view.setOnClickListener(v -> {
            // The sheet is dismissed before the action runs, so it closes even if the action
            // throws.
            dismiss();
            action.run();
        });
    }
}
