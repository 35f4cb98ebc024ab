package com.web.browser.managers;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;

/**
 * Loads font files from the assets once and keeps them, as each Typeface.createFromAsset call
 * would load the file again.
 */
public class TypefaceManager {

    private static final Map<String, Typeface> typefaces = new HashMap<>();

    /**
     * The font name is an asset path, with or without the "fonts/" folder, e.g. "Roboto-Medium.ttf".
     * Returns null when no such font asset exists.
     */
    public static Typeface getTypeface(Context context, String fontName) {
        synchronized (typefaces) {
            if (!typefaces.containsKey(fontName)) {
                Typeface typeface = null;
                for (String path : new String[]{fontName, "fonts/" + fontName}) {
                    try {
                        typeface = Typeface.createFromAsset(context.getAssets(), path);
                        break;
                    } catch (RuntimeException e) {
                        // no such asset at this path
                    }
                }
                if (typeface == null) {
                    Logger.warn("Font not found in assets: " + fontName);
                }
                typefaces.put(fontName, typeface);
            }
            return typefaces.get(fontName);
        }
    }
}
