/*
 * Handles local broadcasts about downloads, external app launches and the default-browser prompt,
 * and turns them into analytics events, toasts and dialogs. A view calls register with a
 * LocalBroadcastManager and a ShowMessage presenter, and calls unregister before it is destroyed.
 * Only between those calls is showMessage non-null, so dialogs and download results appear only
 * while a view is registered. Subclasses widen createIntentFilter and extend onReceive, calling
 * super first, as ActionBroadcastReceiver does. onReceive uses the injected managers directly, so
 * injection has to happen before register.
 */
package com.web.browser.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.web.browser.managers.Analytics;
import com.web.browser.managers.DialogManager;
import com.web.browser.managers.ExternalAppConfig;
import com.web.browser.managers.Preferences;
import com.web.browser.managers.SessionManager;
import com.web.browser.network.models.DownloadData;
import com.web.browser.ui.activity.ShowMessage;
import com.web.browser.ui.utils.ToastUtils;

import iron.web.jalepano.browser.R;

import javax.inject.Inject;

import rx.functions.Action0;

public class BaseActionBroadcastReceiver extends BroadcastReceiver {

    // WARNING field injection here, or anywhere below BaseActionBroadcastReceiver in class hierarchy,
    // requires adding component in hierarchy!
    @Inject Analytics analytics;
    @Inject Preferences preferences;
    @Inject DialogManager dialogManager;
    @Inject SessionManager sessionManager;

    // set when register is called, and not when created via injection
    protected ShowMessage showMessage;

    // call on active view, when it is created and visible
    public final void register(LocalBroadcastManager manager, ShowMessage presenter) {
        // The presenter is stored before registering, so a broadcast delivered right after
        // registration already finds it.
        showMessage = presenter;

        manager.registerReceiver(this, createIntentFilter());
    }

    /**
     * Override to create your own intent filter on which to register broadcast receiver.
     */
    protected IntentFilter createIntentFilter() {
        // Builds a fresh filter on each call; subclasses call this and add their own actions, so
        // every base action stays registered.
        IntentFilter filter = new IntentFilter();
        filter.addAction("download_completed_action");
        filter.addAction("download_error_action");
        filter.addAction("download_progress_action");
        filter.addAction("download_start_action");
        filter.addAction("open_external_app_action");
        filter.addAction("show_set_default_browser");
        return filter;
    }

    // call on active view, when it is going to be destroyed
    public final void unregister(LocalBroadcastManager manager) {
        manager.unregisterReceiver(this);

        // remove the presenter after receiver is unregistered - do not add code after this line.
        showMessage = null;
    }

    /**
     * Actions with no case here pass through the switch untouched, which lets a subclass handle
     * its own actions after calling this method.
     */
    @Override
    public void onReceive(Context context, final Intent intent) {
        if (intent != null) {
            switch (intent.getAction()) {
                case "download_completed_action":

                    // The download data is read before branching; its fileName decides between
                    // image and file for the analytics event below.
                    DownloadData data = intent.getParcelableExtra("download_data");

                    // determine exact download type
                    if (intent.hasExtra("download_is_base64_image")) {
                        analytics.logEvent(AnalyticsEventKey.CONTENT, AnalyticsEventValue.IMAGE_DWNLD_BASE64);
                    } else {
                        // Downloads that are not base64 images are classified by file name: a name
                        // FileUtils accepts as an image logs IMAGE_DWNLD, and any other name logs
                        // FILE_DWNLD.
                        boolean isImage = FileUtils.isImageFileName(data.fileName);
                        analytics.logEvent(AnalyticsEventKey.CONTENT, isImage ? AnalyticsEventValue.IMAGE_DWNLD : AnalyticsEventValue.FILE_DWNLD);
                    }

                    if (showMessage != null) {
                        showMessage.showDownloadResult(true, data, analytics);
                    }
                    break;

                case "download_error_action":
                    data = intent.getParcelableExtra("download_data");
                    if (showMessage != null) {
                        showMessage.showDownloadResult(false, data, analytics);
                    }
                    break;

                // Progress broadcasts pass the filter but have no effect here.
                case "download_progress_action":
                    break;

                case "download_start_action":
                    ToastUtils.showResId(R.string.download_started);
                    break;

                case "open_external_app_action":
                    // The extra holds the intent to launch. For a chooser, that intent wraps the
                    // real one in its own EXTRA_INTENT, whose EXTRA_TEXT supplies the text shown
                    // to the user.
                    Intent extIntent = intent.getParcelableExtra(Intent.EXTRA_INTENT);

                    // started from a receiver, so the activity needs a new task
                    extIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    // the text shown to the user
                    String text = TextUtils.equals(extIntent.getAction(), Intent.ACTION_CHOOSER)
                            // In the case of chooser use the text of the wrapped intent.
                            ? ((Intent) extIntent.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT)
                            : extIntent.getData() == null ? "" : extIntent.getDataString();

                    text = UrlUtils.truncateUrl(text);

                    // determine whether to surpass the user preference
                    boolean isSilent = intent.getBooleanExtra("silentMode", true);
                    // silentMode defaults to true when the extra is absent, so such broadcasts
                    // bypass the stored preference as ALLOW and show no toast below.
                    ExternalAppConfig config = isSilent ? ExternalAppConfig.ALLOW : preferences.getExternalAppConfig();

                    // Resolves to one of the other two modes: with 2 or more matching activities
                    // the app opens directly, and with 1 or 0 it falls back to asking.
                    if (config == ExternalAppConfig.ASK_WHEN_NO_APP_CHOOSER) {
                        // open directly when more than one activity can handle the intent, else ask
                        if (DeviceUtils.countActivitiesForIntent(extIntent) > 1) {
                            config = ExternalAppConfig.ALLOW;
                        } else {
                            config = ExternalAppConfig.ASK_ALWAYS;
                        }
                    }

                    // Asking needs a presenter to show the dialog; without one nothing is launched
                    // and the broadcast is dropped.
                    if (config == ExternalAppConfig.ASK_ALWAYS) {
                        if (showMessage != null) {
                            // The launch and its tracking are bundled into the action handed to
                            // the dialog instead of running here.
                            Action0 action = () -> {
                                DeviceUtils.startActivitySafely(context, extIntent);
                                trackExternalApp(extIntent);
                            };
                            showMessage.showDialog(dialogManager.createExternalAppDialog(
                                    showMessage.getContext(),
                                    action,
                                    text));
                        }
                        break;
                    }

                    // Any config other than ALLOW that reaches this point is treated as blocked
                    // and only reported with a toast.
                    if (config == ExternalAppConfig.ALLOW) {

                        // The toast appears only for non-silent launches with the preference on;
                        // an empty text gives the shorter message with no URL line.
                        if (!isSilent && preferences.isShowMessageOnExternalApp()) {
                            if (TextUtils.isEmpty(text)) {
                                ToastUtils.showLong(context.getString(R.string.opened_external_app));
                            } else {
                                ToastUtils.showLong(context.getString(R.string.opened_external_app_for_url) + "\n" + text);
                            }
                        }
                        DeviceUtils.startActivitySafely(context, extIntent);
                        trackExternalApp(extIntent);

                    } else {
                        ToastUtils.showResId(R.string.attempt_to_open_external_app_was_blocked);
                    }
                    break;

                case "show_set_default_browser":
                    if (showMessage != null) {
                        showMessage.showDialog(DialogManager.createDefaultBrowserDialog(showMessage.getContext()));
                        // The flag is cleared only when the dialog could be shown, so a broadcast
                        // with no presenter leaves the prompt pending.
                        preferences.setShowSetDefaultBrowser(false);
                    }
                    break;
            }
        }
    }

    /**
     * Logs only when the launch intent is tagged: external_app takes precedence over
     * unknown_external_app, and an untagged intent logs nothing.
     */
    private void trackExternalApp(Intent extIntent) {
        if (extIntent.hasExtra("external_app")) {
            analytics.logEvent(AnalyticsEventKey.CONTENT, AnalyticsEventValue.EXTERNAL_APP);
        } else if (extIntent.hasExtra("unknown_external_app")) {
            analytics.logEvent(AnalyticsEventKey.CONTENT, AnalyticsEventValue.EXTERNAL_APP_UNKN);
        }
    }
}
