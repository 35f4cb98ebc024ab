/*
 * An AppCompatEditText that applies a font named in its XML attributes through TypefaceManager. It
 * can also hand key events to a listener before the input method sees them.
 */
package com.web.browser.ui.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;
import android.view.KeyEvent;

import iron.web.jalepano.browser.R;
import com.web.browser.managers.TypefaceManager;

public class CustomEditText extends AppCompatEditText {

    /**
     * When set, this listener's answer fully replaces the default onKeyPreIme handling.
     */
    private KeyImeChangeListener keyImeListener;

    public KeyImeChangeListener getKeyImeChangeListener() {
        return keyImeListener;
    }

    public void setKeyImeChangeListener(final KeyImeChangeListener listener) {
        keyImeListener = listener;
    }

    public CustomEditText(final Context context) {
        super(context);
        // With no attributes, this constructor never applies a custom font.
        applyCustomFont(null);
    }

    public CustomEditText(final Context context,final  AttributeSet attrs) {
        super(context, attrs);
        applyCustomFont(attrs);
    }

    public CustomEditText(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyCustomFont(attrs);
    }

    private void applyCustomFont(@Nullable final AttributeSet attrs) {
        // Skipped in the layout editor preview and whenever no attributes are given.
        if (!isInEditMode() && attrs != null) {
            final TypedArray attributeArray = getContext().obtainStyledAttributes(
                    attrs,
                    R.styleable.CustomTextView);

            // The first attribute of the CustomTextView styleable is read as the font name.
            final String fontName = attributeArray.getString(0);

            // Recycled straight after reading; the array is not used after this.
            attributeArray.recycle();
            if (fontName != null) {
                final Typeface customFont = TypefaceManager.getTypeface(getContext(), fontName);
                if (customFont != null) {
                    // The bold or italic style already set is kept, with NORMAL used when there is
                    // no typeface.
                    setTypeface(customFont, getTypeface() != null ? getTypeface().getStyle() : Typeface.NORMAL);
                }
            }
        }
    }

    @Override
    public boolean onKeyPreIme(final int keyCode, final KeyEvent event) {
        // With a listener present, super is not called, so the listener's true or false result
        // decides alone whether the event is consumed.
        return keyImeListener != null ? keyImeListener.onPreImeKeyEvent() :
                super.onKeyPreIme(keyCode, event);
    }

    interface KeyImeChangeListener {

        boolean onPreImeKeyEvent();
    }
}
