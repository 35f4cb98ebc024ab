/*
 * Launches the home screen as from the launcher, with no backend running, and checks the first
 * screen. The address field shows, the field and the tabs button have backgrounds, the eight
 * default top sites appear in order, and the remote config already holds the sender ID from the
 * asset config.
 */
package com.web.browser.ui.activity;

import com.web.browser.TestHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import iron.web.jalepano.browser.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherShowsAddressBarAndDefaultTopSites() {
        HomeActivity home = TestHost.start(HomeActivity.class, TestHost.launcher());

        assertTrue(home.findViewById(R.id.home_address_search).isShown());
        // The field and the tabs button show as such, with no tabs yet.
        assertNotNull(home.findViewById(R.id.home_address_search).getBackground());
        assertNotNull(home.findViewById(R.id.toolbar_tabs_icon).getBackground());
        // Compared as a list, so the tile order matters as well as the sites.
        assertEquals(Arrays.asList("wikipedia.org", "youtube.com", "amazon.com", "ebay.com",
                "reddit.com", "imdb.com", "bbc.com", "weather.com"), TestHost.tiles(home));
        // The default config from the assets is in force before any server answers.
        assertEquals("100000000001", home.sessionManager.getRemoteConfig().getString("settings/gcmSenderID", ""));
    }
}
