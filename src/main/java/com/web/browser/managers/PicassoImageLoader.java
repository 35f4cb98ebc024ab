/*
 * Loads images into views through one Picasso instance per loader.
 */
package com.web.browser.managers;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import java.io.File;

public class PicassoImageLoader implements ImageLoader {
    private final Picasso picasso;

    public PicassoImageLoader(Context context) {
        // The application context keeps the Picasso instance from holding on to an Activity.
        picasso = new Picasso.Builder(context.getApplicationContext()).build();
    }

    @Override
    public final void load(String path, ImageView imageView) {
        // Cancelling first stops an earlier load from filling the view after it was cleared, for
        // example in a reused list row.
        if (TextUtils.isEmpty(path)) {
            picasso.cancelRequest(imageView);
            imageView.setImageDrawable(null);
        } else if (path.startsWith("/")) {
            picasso.load(new File(path)).into(imageView);
        } else {
            picasso.load(path).into(imageView);
        }
    }

    @Override
    public final void invalidate(File file) {
        picasso.invalidate(file);
    }
}
