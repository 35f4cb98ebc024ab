package com.web.browser.ui.dialogs;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.TextView;

import com.web.browser.App;
import com.web.browser.TestHost;
import com.web.browser.ui.activity.HomeActivity;
import com.web.browser.ui.activity.SettingsActivity;
import com.web.browser.ui.fragments.Screens;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import iron.web.jalepano.browser.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The device has another browser besides this one and no default for web links yet: the system
 * answers a web link with its chooser (ResolverActivity).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h3000dp")
public class DefaultBrowserDialogTest {

    /**
     * The data strings the chooser entry is registered for, and removed from in the settings test.
     */
    private static final String[] SCHEMES = {"http://", "https://"};

    @Before
    public void noDefaultBrowserYet() {
        ResolveInfo chooser = new ResolveInfo();
        chooser.activityInfo = new ActivityInfo();
        chooser.activityInfo.packageName = "android";
        chooser.activityInfo.name = "com.android.internal.app.ResolverActivity";
        for (String scheme : SCHEMES) {
            shadowOf(packages()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(scheme)), chooser);
        }
    }

    @Test
    public void promptFromTheBroadcastOpensTheChooserAndTheFollowUpComesAtMostThreeTimes() {
        ActivityController<HomeActivity> home = Screens.home();
        App.getInstance().preferences.setShowSetDefaultBrowser(true);
        LocalBroadcastManager.getInstance(App.getInstance()).sendBroadcast(new Intent("show_set_default_browser"));
        TestHost.settle();
        assertEquals(Screens.text(R.string.browse_the_web_faster), title());
        // Showing the prompt clears the preference that asks for it.
        assertFalse(App.getInstance().preferences.isShowSetDefaultBrowser());

        int followUps = 0;
        // Five rounds leave room beyond the expected three follow-ups; the loop ends as soon as no
        // dialog is showing.
        for (int round = 0; round < 5; round++) {
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (!dialog.isShowing()) {
                break;
            }
            // OK closes the dialog, starts the chooser and toasts which entry to pick and to press
            // always.
            dialog.findViewById(R.id.set_as_default_ok_btn).performClick();
            TestHost.settle();
            assertFalse(dialog.isShowing());
            Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, chooser.getAction());
            assertEquals("http://", chooser.getDataString());
            assertTrue(chooser.hasCategory(Intent.CATEGORY_BROWSABLE));
            assertEquals(Screens.text(R.string.select_app_from_list_and_press, Screens.text(R.string.app_name),
                    Screens.text(R.string.always)), ShadowToast.getTextOfLatestToast());
            // The user picks this browser "just once": the chooser hands it the link.
            back(home, chooser);
            // A different dialog after coming back is a follow-up; the same one, now closed, means
            // none came and the next round breaks.
            if (ShadowDialog.getLatestDialog() != dialog) {
                followUps++;
                assertEquals(Screens.text(R.string.set_as_default_browser), title());
            }
        }
        // Three follow-ups and then no more, although the chooser still answers web links.
        assertEquals(3, followUps);
    }

    @Test
    public void setAsDefaultFromSettingsEndsTheOffersOnceTheUserChoseThisBrowser() {
        ActivityController<HomeActivity> home = Screens.home();
        home.get().findViewById(R.id.home_menu_button).performClick();
        assertTrue(Screens.menuLabels().contains(Screens.text(R.string.menu_set_as_default_browser)));
        Screens.later(300);
        home.get().findViewById(R.id.home_menu_button).performClick();
        Screens.later(300);
        FragmentActivity settings = TestHost.start(SettingsActivity.class, new Intent());
        android.support.v7.preference.PreferenceFragmentCompat screen =
                (android.support.v7.preference.PreferenceFragmentCompat) settings.getSupportFragmentManager().getFragments().get(0);
        screen.findPreference(Screens.text(R.string.key_set_as_default)).performClick();
        TestHost.settle();
        Intent chooser = shadowOf(settings).getNextStartedActivity();
        assertEquals("http://", chooser.getDataString());

        // The user picks this browser "always".
        for (String scheme : SCHEMES) {
            // With the chooser entries gone, web links no longer resolve to the system chooser.
            shadowOf(packages()).removeResolveInfosForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(scheme)), "android");
        }
        Dialog before = ShadowDialog.getLatestDialog();
        back(home, chooser);
        // Coming back after that shows no new dialog.
        assertEquals(before, ShadowDialog.getLatestDialog());
        home.get().findViewById(R.id.home_menu_button).performClick();
        // Both the menu item and the settings preference are hidden from then on.
        assertFalse(Screens.menuLabels().contains(Screens.text(R.string.menu_set_as_default_browser)));
        settings = TestHost.start(SettingsActivity.class, new Intent());
        screen = (android.support.v7.preference.PreferenceFragmentCompat) settings.getSupportFragmentManager().getFragments().get(0);
        assertFalse(screen.findPreference(Screens.text(R.string.key_set_as_default)).isVisible());
    }

    /** The browser comes back to the front with the link the chooser gave it. */
    private static void back(ActivityController<HomeActivity> home, Intent link) {
        // Home is paused and stopped, handed the chooser's link with its component cleared, then
        // restarted and resumed.
        home.pause().stop();
        home.newIntent(new Intent(link).setComponent(null));
        home.restart().start().resume();
        TestHost.settle();
    }

    /**
     * Returns the title of the showing dialog, failing when there is none or it is closed.
     */
    private static String title() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        return ((TextView) dialog.findViewById(R.id.set_as_default_title)).getText().toString();
    }

    private static PackageManager packages() {
        // The application's package manager, whose shadow holds the chooser entries.
        return RuntimeEnvironment.getApplication().getPackageManager();
    }
}
