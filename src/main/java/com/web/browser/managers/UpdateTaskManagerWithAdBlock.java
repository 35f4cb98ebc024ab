/*
 * Extends the base update tasks with downloading of the ad-block host list. The constructor
 * compares the config's signature with the blocker's current data source and starts a download
 * when they differ. downloadAdBlockData fetches the file, writes it and hashes it; then, on the
 * main thread, it updates the public flags, the error counter in preferences and the blocker. Both
 * outcomes send a local broadcast.
 */
package com.web.browser.managers;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.web.browser.App;
import com.web.browser.utils.DeviceUtils;
import com.web.browser.utils.FileUtils;
import com.web.browser.utils.SimpleSubscriber;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.inject.Inject;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.exceptions.Exceptions;

/**
 * Adds the ad-block list to the update tasks. The list (one host per line) is downloaded from the
 * config's adblock/dataUrl into files/adblock.db, and its SHA-256 becomes the blocker's signature.
 * A list in use is downloaded again at start when the config's adblock/dataSignature differs.
 */
public class UpdateTaskManagerWithAdBlock extends UpdateTaskManagerBaseImpl {
    /**
     * Filled by injection and also assigned in the constructor from its argument.
     */
    @Inject
    protected AdBlocker adBlocker;

    /**
     * The user turned ad blocking on before its list was loaded; the menu shows it as on.
     */
    public boolean adBlockForcedOn;
    /**
     * The user asked for the list: it is downloaded even off wi-fi, and the blocker is enabled
     * once it is loaded.
     */
    public boolean adBlockForceRequested;
    /**
     * True from the start of a download attempt until onNext or onError runs. It stays unchanged
     * when the attempt is skipped for lack of wi-fi.
     */
    public boolean adBlockDownloading;
    /**
     * Kept so a caller can unsubscribe. Each new download replaces it, and it is not cleared when
     * a download ends.
     */
    public Subscription adBlockSubscription;

    /**
     * The assignment after super() makes the passed-in blocker the one used below, whatever
     * injection set earlier. sessionManager must already be set by this point, since the next
     * lines read it.
     */
    public UpdateTaskManagerWithAdBlock(AdBlocker adBlocker) {
        super();
        this.adBlocker = adBlocker;

        String signature = sessionManager.getRemoteConfig().getString("adblock/dataSignature", "");
        // A download starts only when a list is already in use, the config gives a signature, and
        // that signature differs from the blocker's data source. For example, a stored "a1" with a
        // config "b2" downloads, while an equal or empty config signature does nothing.
        if (adBlocker.hasDataSource() && !TextUtils.isEmpty(signature)
                && !TextUtils.equals(signature, adBlocker.getDataSource())) {
            Logger.info("New AdBlock data is available", "AD_BLOCK");
            downloadAdBlockData();
        }
    }

    @Override
    protected void injectDependencies() {
        App.getInstance().appComponent.inject(this);
    }

    public void downloadAdBlockData() {
        // A forced request downloads off wi-fi too. Otherwise the wi-fi-only setting defers the
        // download, returning before any flag or counter changes.
        if (!adBlockForceRequested && preferences.isUpdateOnWifiOnly() && !DeviceUtils.isWifiConnected()) {
            Logger.info("AdBlock data update waits for wi-fi", "AD_BLOCK");
            return;
        }

        String url = sessionManager.getRemoteConfig().getString("adblock/dataUrl", "");
        File file = new File(FileUtils.getAppFilesBase(), "adblock.db");
        Logger.info("Download AdBlock data from: " + url, "AD_BLOCK");
        adBlockDownloading = true;
        // A missing URL becomes an error stream, so it takes the same onError path as a failed
        // download: the counter goes up and the error broadcast is sent.
        Observable<byte[]> download = TextUtils.isEmpty(url)
                ? Observable.error(new IllegalStateException("No adblock/dataUrl in the config"))
                : DownloadFileManager.downloadFile(url, apiService);
        // map runs on whatever thread the download emits on. observeOn moves only the subscriber
        // callbacks to the main thread, where the flags and the blocker are touched.
        adBlockSubscription = download
                .map(bytes -> {
                    FileOutputStream output = null;
                    try {
                        // FileOutputStream without append truncates the file, so each download
                        // replaces adblock.db whole.
                        output = new FileOutputStream(file);
                        output.write(bytes);
                    } catch (IOException e) {
                        // Wraps the checked IOException so it reaches onError.
                        throw Exceptions.propagate(e);
                    } finally {
                        if (output != null) {
                            try {
                                output.close();
                            } catch (IOException ignored) {}
                        }
                    }
                    // The hash is taken from the written file, so the signature matches exactly
                    // what loadBlockList will read.
                    return FileUtils.computeSha256(file);
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleSubscriber<String>() {
                    @Override
                    public void onNext(String signature) {
                        Logger.info("AdBlock data is downloaded, signature: " + signature, "AD_BLOCK");
                        // Read here because the next lines clear the flag.
                        boolean enableAfterLoad = adBlockForceRequested;
                        adBlockDownloading = false;
                        adBlockForceRequested = false;
                        adBlockForcedOn = false;
                        // A success resets the failure count that onError raises by one each time.
                        preferences.setAdblockErrorCounter(0);
                        LocalBroadcastManager.getInstance(App.getInstance())
                                .sendBroadcast(new Intent("download_adblock_file_with_success_action"));
                        adBlocker.loadBlockList(file, signature, enableAfterLoad);
                    }

                    @Override
                    public void onError(Throwable e) {
                        Logger.error(new LogException("Error download AdBlock data", e), "AD_BLOCK");
                        adBlockDownloading = false;
                        adBlockForceRequested = false;
                        adBlockForcedOn = false;
                        preferences.setAdblockErrorCounter(preferences.getAdblockErrorCounter() + 1);
                        LocalBroadcastManager.getInstance(App.getInstance())
                                .sendBroadcast(new Intent("download_adblock_file_with_error_action"));
                    }
                });
    }
}
