/*
 * Starts the home screen with a launcher or a view intent chosen from a system property, pumps the
 * main looper for a fixed time, then reads text back from known view ids and renders the decor
 * view into a PNG. The two private helpers only read views and never fail on a missing id or a
 * non-text view.
 */
package com.web.browser;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.web.browser.ui.activity.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import iron.web.jalepano.browser.R;

import static org.robolectric.Shadows.shadowOf;

/**
 * Not a test: build/start.sh runs it to start the app in its host, Robolectric. It opens
 * HomeActivity through the launcher intent, or through a VIEW intent when start.url is set, lets
 * the app settle, prints what the screen shows and writes the window to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {

    @Test
    public void start() throws Exception {
        // An unset property falls back to the empty string, which selects the launcher intent.
        String url = System.getProperty("start.url", "");
        Intent intent = TextUtils.isEmpty(url)
                ? new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                : new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // setup() takes the activity through create, start, resume and visible, so the window has
        // a decor view to read and draw.
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
        // Forty rounds of idling plus a 50 ms sleep give background work about two seconds to post
        // its results to the main thread; idling alone would not wait for other threads.
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        View root = activity.getWindow().getDecorView();
        System.out.println("Address bar: \"" + text(root, R.id.home_address_search) + "\"");
        System.out.println("Tabs: " + text(root, R.id.toolbar_tabs_icon));
        View speedDial = root.findViewById(R.id.home_view);
        // isShown is false when the speed dial or any of its parents is hidden, and the tile line
        // is then left out.
        if (speedDial.isShown()) {
            List<String> tiles = new ArrayList<>();
            collectTexts(speedDial, R.id.home_view_item_title, tiles);
            System.out.println("Speed dial: " + TextUtils.join(", ", tiles));
        }

        // The bitmap takes the decor view's laid-out size; the 360x640 dp xhdpi qualifiers make
        // that about 720x1280 pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, so a target directory must exist there;
        // PNG is lossless and ignores the quality value.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Window written to target/screen.png");
    }

    private static String text(View root, int id) {
        View view = root.findViewById(id);
        return view instanceof TextView ? ((TextView) view).getText().toString() : "";
    }

    /**
     * Pre-order walk, so matching titles are collected in layout order.
     */
    private static void collectTexts(View view, int id, List<String> out) {
        if (view == null) {
            return;
        }
        if (view.getId() == id && view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), id, out);
            }
        }
    }
}
