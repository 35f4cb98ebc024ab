package com.web.browser.ui.activity;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.web.browser.App;
import com.web.browser.TestHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import iron.web.jalepano.browser.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherShowsAddressBarAndDefaultTopSites() {
        App app = (App) RuntimeEnvironment.getApplication();
        assertNotNull(app.appComponent);
        assertNotNull(app.preferences);

        HomeActivity home = TestHost.start(HomeActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));

        assertTrue(home.findViewById(R.id.home_address_search).isShown());
        List<String> tiles = new ArrayList<>();
        collectTitles(home.findViewById(R.id.home_view), tiles);
        assertEquals(Arrays.asList("wikipedia.org", "youtube.com", "amazon.com", "ebay.com",
                "reddit.com", "imdb.com", "bbc.com", "weather.com"), tiles);
        // The default config from the assets is in force before any server answers.
        assertEquals("100000000001", home.sessionManager.getRemoteConfig().getString("settings/gcmSenderID", ""));
    }

    private static void collectTitles(View view, List<String> out) {
        if (view.getId() == R.id.home_view_item_title) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTitles(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
