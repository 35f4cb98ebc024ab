package com.web.browser.ui.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.web.browser.managers.TypefaceManager;

import iron.web.jalepano.browser.R;

/**
 * TextView that takes its font from the CustomTextView attributes, like CustomEditText.
 */
public class CustomTextView extends AppCompatTextView {

    public CustomTextView(final Context context) {
        super(context);
    }

    public CustomTextView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        applyCustomFont(attrs);
    }

    public CustomTextView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyCustomFont(attrs);
    }

    private void applyCustomFont(@Nullable final AttributeSet attrs) {
        if (!isInEditMode() && attrs != null) {
            final TypedArray attributeArray = getContext().obtainStyledAttributes(attrs, R.styleable.CustomTextView);
            // index 0: the font name
            final String fontName = attributeArray.getString(0);
            attributeArray.recycle();
            if (fontName != null) {
                final Typeface customFont = TypefaceManager.getTypeface(getContext(), fontName);
                if (customFont != null) {
                    setTypeface(customFont, getTypeface() != null ? getTypeface().getStyle() : Typeface.NORMAL);
                }
            }
        }
    }
}
