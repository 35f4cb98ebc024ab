/*
 * Manages whether this browser is the device's default for web links. It checks which activity
 * Android resolves for HTTP and HTTPS view intents, and it sends the user to the system picker for
 * the protocol not yet owned. It shares one piece of state through Preferences:
 * promptDefaultBrowserChange stores the ordinal of the protocol it prompted for.
 * handleDefaultBrowserChoice later reads that value, reports the outcome, may show a follow-up
 * dialog, and resets the value to -1.
 */
package com.web.browser.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.web.browser.App;
import com.web.browser.managers.Analytics;
import com.web.browser.managers.DialogManager;
import com.web.browser.managers.Logger;
import com.web.browser.managers.Preferences;
import com.web.browser.managers.SessionManager;
import com.web.browser.ui.activity.BaseActivity;
import com.web.browser.ui.utils.ToastUtils;

import iron.web.jalepano.browser.R;

public class DefaultBrowserHelper {

	public static void sendSetDefaultBrowserBroadcast(Preferences preferences){
		// Nothing is sent unless the preference allows it; the broadcast is local, so only
		// receivers registered in this process through LocalBroadcastManager get it.
		if (preferences.isShowSetDefaultBrowser()) {
			Intent intent = new Intent("show_set_default_browser");
			LocalBroadcastManager.getInstance(App.getInstance()).sendBroadcast(intent);
		}
	}

	public static void handleDefaultBrowserChoice(BaseActivity activity, Preferences preferences, Analytics analytics, Intent intent, SessionManager sessionManager){
		// -1 means no prompt is pending; any other value is an ordinal stored by
		// promptDefaultBrowserChange and is used directly as an index into
		// DefWebProtocolType.values().
		int index = preferences.getWaitingForDefaultBrowserProtocol();
		if (index != -1) {
			AnalyticsUtils.trackDefaultBrowser(DefWebProtocolType.values()[index], analytics, intent, sessionManager);

			// The dialog is limited to three showings: with a stored count of 2 it is shown and
			// the count becomes 3, after which this branch is skipped for good.
			if (!DefaultBrowserHelper.isDefaultBrowserSet() && sessionManager.getDefaultBrowserDialogShowCount() < 3) {
				activity.showDialog(DialogManager.createSetDefaultBrowserDialog(activity));
				sessionManager.setDefaultBrowserDialogShowCount(sessionManager.getDefaultBrowserDialogShowCount() + 1);
			}

			// Clearing the marker after handling means a single prompt is reported at most once,
			// even if this method runs again.
			preferences.setWaitingForDefaultBrowserProtocol(-1);
		}
	}

	// returns true when both HTTP and HTTPS have a default app. It's not always this application!
	public static boolean isDefaultBrowserSet() {
		return hasDefaultBrowser(DefWebProtocolType.HTTP) && hasDefaultBrowser(DefWebProtocolType.HTTPS);
	}

	// returns true when requested protocol has default app. It's not always this application!
	public static boolean hasDefaultBrowser(DefWebProtocolType protocolType) {
		ActivityInfo activityInfo = resolveDefaultBrowser(protocolType);
		// Rejects a null result, a package name without a dot, and the platform's ResolverActivity
		// picker, which Android returns when no default has been chosen.
		return activityInfo != null && activityInfo.packageName.contains(".") && !activityInfo.name.contains("ResolverActivity");
	}

	// returns true when requested protocol is handled by this application!
	public static boolean isAppDefaultBrowser(final DefWebProtocolType protocolType) {
		ActivityInfo activityInfo = resolveDefaultBrowser(protocolType);

		// A picker or any other app's activity has a different package name, so only an activity
		// from this app's own package counts.
		return activityInfo != null && TextUtils.equals(App.getInstance().getPackageName(), activityInfo.packageName);
	}

	public static ActivityInfo resolveDefaultBrowser(final DefWebProtocolType protocolType) {
		// MATCH_DEFAULT_ONLY limits resolution to activities whose filters include
		// CATEGORY_DEFAULT, as for an ordinary link tap; null is returned when either level of the
		// result is missing.
		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(protocolType.scheme));
		ResolveInfo resolveInfo = App.getInstance().getPackageManager().resolveActivity(browserIntent, PackageManager.MATCH_DEFAULT_ONLY);
		if (resolveInfo != null) {
			if (resolveInfo.activityInfo != null) {
				return resolveInfo.activityInfo;
			} else {
				Logger.debug("We can't get activityInfo about default browser on device", "CONFIGS");
			}
		} else {
			Logger.debug("We can't get resolveInfo about default browser on device", "CONFIGS");
		}
		return null;
	}

	public static void promptDefaultBrowserChange(Context context, SessionManager sessionManager, Preferences preferences) {

		// If this app already handles HTTP, the prompt targets HTTPS; otherwise HTTP is asked for
		// first.
		DefWebProtocolType protocolType = isAppDefaultBrowser(DefWebProtocolType.HTTP) ? DefWebProtocolType.HTTPS : DefWebProtocolType.HTTP;
		// Must be stored before the activity starts so handleDefaultBrowserChoice can find it when
		// the user comes back.
		preferences.setWaitingForDefaultBrowserProtocol(protocolType.ordinal());

		ActivityInfo installedBrowserHttp = resolveDefaultBrowser(DefWebProtocolType.HTTP);
		if (installedBrowserHttp != null) {
			Logger.debug("Default browser for http on device name: " + installedBrowserHttp.name + " package:" + installedBrowserHttp.packageName);
		}
		ActivityInfo installedBrowserHttps = resolveDefaultBrowser(DefWebProtocolType.HTTPS);
		if (installedBrowserHttps != null) {
			Logger.debug("Default browser for https on device name: " + installedBrowserHttps.name + " package:" + installedBrowserHttps.packageName);
		}

		sessionManager.setDefaultBrowserPromptTime(System.currentTimeMillis());
		ToastUtils.showWithDuration(String.format(context.getString(R.string.select_app_from_list_and_press), context.getString(R.string.app_name), context.getString(R.string.always)), 6000);
		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(protocolType.scheme));
		browserIntent.addCategory(Intent.CATEGORY_BROWSABLE);
		// NEW_TASK is required because the context passed in need not be an Activity.
		browserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(browserIntent);
	}


}
