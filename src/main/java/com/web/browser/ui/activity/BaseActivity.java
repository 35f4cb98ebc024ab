/*
 * Base for the app's activities: it applies the saved language to the context, logs lifecycle
 * steps, ties local broadcast registration to onStart and onStop, and tracks open dialogs so
 * onDestroy can dismiss them. It also runs the permission flow: checkAndRequestPermissions stores
 * a listener and asks the system with request code 223, and onRequestPermissionsResult reports the
 * outcome to that listener. Subclasses plug in through injectDependencies, called inside onCreate,
 * and by overriding showMessage and showDownloadResult.
 */
package com.web.browser.ui.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;

import com.web.browser.App;
import com.web.browser.managers.Analytics;
import com.web.browser.managers.Logger;
import com.web.browser.network.models.DownloadData;
import com.web.browser.ui.utils.NotificationUtils;
import com.web.browser.ui.utils.ToastUtils;
import com.web.browser.utils.ActionBroadcastReceiver;
import com.web.browser.utils.AnalyticsEventKey;
import com.web.browser.utils.AnalyticsEventValue;
import com.web.browser.utils.DeviceUtils;
import com.web.browser.utils.FileUtils;
import com.web.browser.utils.IntentUtils;
import com.web.browser.utils.LocaleUtils;
import com.web.browser.utils.PermissionListener;
import com.web.browser.utils.SimpleSubscriber;

import iron.web.jalepano.browser.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import rx.Observable;

public abstract class BaseActivity extends AppCompatActivity implements RequestPermissionContext, ShowMessage {

    /**
     * Open dialogs keyed by their runtime class, so at most one dialog per class is tracked;
     * created in onCreate and emptied in onDestroy.
     */
    HashMap<Class, Dialog> dialogs;

    /**
     * True when onCreate got a saved state bundle and cleared by onNewIntent; while true,
     * hasIntentData returns false.
     */
    private boolean restoredFromState = false;
    private ActionBroadcastReceiver broadcastReceiver = new ActionBroadcastReceiver();
    /**
     * Listener for the pending permission request; read by onRequestPermissionsResult, cleared on
     * an immediate grant and in onDestroy.
     */
    private PermissionListener permissionListener;

    @Override
    protected void attachBaseContext(Context newBase) {
        // The language is applied before the context is attached, so resources the activity loads
        // later resolve in that locale.
        super.attachBaseContext(LocaleUtils.setLocale(newBase, App.getInstance().preferences.getLanguage()));
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate but before subclass onCreate code continues, so injected
        // fields are set before the single-fragment base calls createFragment.
        injectDependencies();
        restoredFromState = savedInstanceState != null;
        Logger.debug("Create activity:" + getClass().getSimpleName(), "LIFECYCLE");
        dialogs = new HashMap<>(5);
    }

    protected void injectDependencies() {}

    @Override
    protected void onNewIntent(Intent intent) {
        // A new intent counts as fresh data, so hasIntentData can return true again after the
        // activity was restored from state.
        restoredFromState = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        Logger.debug("Resume activity:" + getClass().getSimpleName(), "LIFECYCLE");
    }

    @Override
    protected void onStart() {
        super.onStart();
        broadcastReceiver.register(LocalBroadcastManager.getInstance(this), this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        broadcastReceiver.unregister(LocalBroadcastManager.getInstance(this));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        permissionListener = null;
        Logger.debug("DialogKeeper size:" + dialogs.size(), "LIFECYCLE", Logger.Level.DETAILS);
        // Iterate over a copy, the map is modified while dismissing
        Observable dismissed = Observable.from(new ArrayList<Map.Entry<Class, Dialog>>(dialogs.entrySet()))
                .map(entry -> {
                    // The entry is removed before dismiss, so the dismiss listener set in
                    // showDialog finds nothing left to remove for that class.
                    dialogs.remove(entry.getKey());
                    entry.getValue().dismiss();
                    return entry.getKey();
                });
        // The observable is lazy: no dialog is removed or dismissed until this subscribe runs, and
        // each dismissed class is then logged.
        dismissed.subscribe(new SimpleSubscriber() {
            @Override
            public void onNext(Object dialogClass) {
                Logger.debug("Dismiss dialog:" + ((Class) dialogClass).getSimpleName(), "LIFECYCLE", Logger.Level.DETAILS);
            }
        });
        Logger.debug("Destroy activity:" + getClass().getSimpleName(), "LIFECYCLE");
    }

    @Override
    public final void showDialog(Dialog dialog) {
        // A second dialog of a class already tracked is dismissed instead of shown, so the first
        // one stays on screen.
        if (dialogs.get(dialog.getClass()) == null) {
            dialogs.put(dialog.getClass(), dialog);
            dialog.show();
            // Removing by class on dismiss lets a later dialog of the same class be shown.
            dialog.setOnDismissListener(d -> {
                if (d != null) {
                    dialogs.remove(d.getClass());
                }
            });
        } else {
            dialog.dismiss();
        }
    }

    public final boolean hasIntentData() {
        // Example: after a rotation savedInstanceState is non-null, so this returns false even
        // though the intent still carries the same data.
        return getIntent() != null && getIntent().getData() != null && !restoredFromState;
    }

    /**
     * Empty here, so messages are dropped unless a subclass overrides it.
     */
    @Override
    public void showMessage(String message, boolean withAction) {
    }

    @Override
    public final Context getContext() {
        return this;
    }

    /**
     * Shows a long toast with the file name put into the success or failure format string; the
     * single-fragment base replaces this with a snackbar.
     */
    @Override
    public void showDownloadResult(boolean isSuccess, DownloadData data, Analytics analytics) {
        String message = String.format(
                isSuccess ? getString(R.string.file_is_downloaded_format) :
                        getString(R.string.file_is_not_downloaded_format), data.fileName);
        ToastUtils.showLong(message);
    }

    protected final void showDownloadSnackbar(View v, boolean isSuccess, DownloadData data, Analytics analytics) {
        String message = String.format(
                isSuccess ? App.getInstance().getString(R.string.file_is_downloaded_format) :
                        App.getInstance().getString(R.string.file_is_not_downloaded_format), data.fileName);
        Logger.info("Show download " + (isSuccess ? "completed" : "failed") + " file:" + data.fileName + " Snack Bar", "DOWNLOAD");
        Snackbar snackbar = Snackbar.make(v, message, Snackbar.LENGTH_LONG);
        // Replaces the LENGTH_LONG given to make with a duration of 10000 ms.
        snackbar.setDuration(10000);
        // The action uses the open label on success and the system OK label on failure; either tap
        // cancels the download notification, and only a success logs an image or file open event
        // and tries to open the file.
        snackbar.setAction(isSuccess ? R.string.open : android.R.string.ok, view -> {
            NotificationUtils.cancel(data.notificationId);
            if (isSuccess) {
                boolean isImage = FileUtils.isImageFileName(data.fileName);
                analytics.logEvent(AnalyticsEventKey.CONTENT,
                        isImage ? AnalyticsEventValue.IMAGE_DWNLD_OPEN : AnalyticsEventValue.FILE_DWNLD_OPEN);
                // The file is checked first; when it no longer exists a not-found toast appears
                // instead of an open intent.
                if (FileUtils.isExistingFile(new File(data.directory, data.fileName))) {
                    Logger.debug("Open intent for file:" + data.fileName, "DOWNLOAD");
                    DeviceUtils.startActivitySafely(this,
                            IntentUtils.createOpenFileIntent(data.fileName, Uri.fromFile(new File(data.directory, data.fileName))));
                } else {
                    ToastUtils.showResId(R.string.file_not_found);
                }
            }
        });
        snackbar.show();
    }

    @Override
    public final void checkAndRequestPermissions(PermissionListener permListener, String[] permissions) {
        // Starts true, so a null or empty array counts as all granted and onGranted runs at once.
        boolean isPermissionGranted = true;
        if (permissions != null) {
            for (String permission : permissions) {
                // Stops at the first permission not granted; later ones are not checked.
                if (!isPermissionGranted) {
                    break;
                }
                isPermissionGranted = ActivityCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED;
            }
        }

        if (!isPermissionGranted) {
            this.permissionListener = permListener;
            boolean showRationale = false;
            for (String perm : permissions) {
                // If any permission needs a rationale, a toast naming it is shown and no request
                // is made, so the stored listener gets no callback from this call.
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, perm)) {
                    showRationale = true;
                    ToastUtils.showLong(String.format(getString(R.string.allow_permission_in_settings), perm));
                    break;
                }
            }
            if (!showRationale) {
                Logger.info("Show dialog 'Request permissions' for: " + TextUtils.join(", ", permissions), "LIFECYCLE");
                // The code 223 must match the case handled in onRequestPermissionsResult.
                ActivityCompat.requestPermissions(this, permissions, 223);
            }
        } else {
            permListener.onGranted();
            this.permissionListener = null;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case 223: {
                // Granted only when every permission requested was granted.
                boolean granted = grantResults.length > 0;
                for (int grantResult : grantResults) {
                    granted &= grantResult == PackageManager.PERMISSION_GRANTED;
                }
                if (granted) {
                    // The listener is not cleared here, so it stays set after the callback.
                    if (null != permissionListener) {
                        permissionListener.onGranted();
                    }
                } else {
                    if (null != permissionListener) {
                        permissionListener.onDenied();
                    }
                    Logger.warn("Permission denied for:" + TextUtils.join(", ", permissions));
                }
            }
            break;
        }
    }
}
