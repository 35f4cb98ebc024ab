/*
 * Address-bar text field with drop-down suggestions that passes back presses, submits and
 * suggestion picks to one OnKeyCustomListener. Filtering starts at the first typed character and
 * can be switched off around a programmatic setText. With no listener set, back and Enter key
 * events fall through to default handling.
 */
package com.web.browser.ui.widgets;

import android.content.Context;
import android.support.v7.widget.AppCompatAutoCompleteTextView;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;

import com.web.browser.ui.models.SearchItem;

public class AddressSearchView extends AppCompatAutoCompleteTextView {
    public AddressSearchView(Context context) {
        super(context);
        init();
    }

    public AddressSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AddressSearchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Set through setOnKeyCustomListener; every handler here checks it for null before use.
     */
    OnKeyCustomListener keyListener;

    /**
     * This runs before the input method sees the key, so a back release reaches the listener while
     * the keyboard is still up and is consumed rather than passed on.
     */
    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        boolean handled;
        if (keyListener != null && event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            keyListener.onBackPressed();
            handled = true;
        } else
            handled = super.onKeyPreIme(keyCode, event);

        return handled;
    }

    private void init() {
        if (!isInEditMode()) {
            setThreshold(1);//start filtering data from fist character
            setDropDownWidth(ViewGroup.LayoutParams.MATCH_PARENT);//equals to the screen width
            setSelectAllOnFocus(true);
            // Enter is consumed whenever a listener is set, and all other keys are passed on. Only
            // its key-up event submits, so one press submits once.
            setOnKeyListener((v, keyCode, event) -> {
                if (keyListener == null)
                    return false;
                switch (keyCode) {
                    case KeyEvent.KEYCODE_ENTER:
                        if (event.getAction() == KeyEvent.ACTION_UP)
                            keyListener.onSubmit(AddressSearchView.this.getText().toString());
                        return true;
                    default:
                        return false;
                }
            });
            // Any of these five IME actions submits the current text and is consumed even with no
            // listener, so the view's default action for them does not run.
            setOnEditorActionListener((v, actionId, event) -> {
                if (actionId == EditorInfo.IME_ACTION_GO
                        || actionId == EditorInfo.IME_ACTION_DONE
                        || actionId == EditorInfo.IME_ACTION_NEXT
                        || actionId == EditorInfo.IME_ACTION_SEND
                        || actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (keyListener != null)
                        keyListener.onSubmit(getText().toString());
                    return true;
                }
                return false;
            });
            setOnItemClickListener((parent, view, position, id) -> {
                // Assumes the adapter holds SearchItem objects; any other item type fails this
                // cast.
                SearchItem item = (SearchItem) parent.getAdapter().getItem(position);
                if (keyListener != null)
                    keyListener.onItemSelected(item);
            });
        }
    }

    public void setOnKeyCustomListener(OnKeyCustomListener listener) {
        keyListener = listener;
    }

    /**
     * True only while one setTextWithoutFilter call is running.
     */
    private boolean suppressFilter;

    /**
     * Returning false makes the view skip filtering, so the text change opens no drop-down.
     */
    @Override
    public boolean enoughToFilter() {
        return super.enoughToFilter() && !suppressFilter;
    }

    /**
     * The filter check runs inside setText, so the flag must be raised before it and lowered right
     * after.
     */
    public void setTextWithoutFilter(String text) {
        suppressFilter = true;
        setText(text);
        suppressFilter = false;
    }

    public interface OnKeyCustomListener {
        void onBackPressed();

        void onSubmit(String text);

        void onItemSelected(final SearchItem item);
    }
}
