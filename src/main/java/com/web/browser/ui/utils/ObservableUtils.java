/*
 * Builds a deferred Observable that saves an image into the downloads directory, along one of two
 * paths chosen by the content type.
 */
package com.web.browser.ui.utils;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.web.browser.App;
import com.web.browser.managers.DownloadFileManager;
import com.web.browser.managers.Logger;
import com.web.browser.network.models.Base64Data;
import com.web.browser.network.models.DownloadData;
import com.web.browser.ui.widgets.ContentType;
import com.web.browser.utils.FileUtils;
import com.web.browser.utils.RandomUtils;
import com.web.browser.utils.WebUtils;

import java.io.File;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Observables for saving page content to the device.
 */
public class ObservableUtils {

    /**
     * Saves an image to the Downloads folder when subscribed. An image given by its url is fetched
     * by DownloadService; a data: url image is decoded and written here. Either way the result
     * reaches the screen through the download broadcasts, so the observable ends without an error:
     * it emits the file, or nothing when saving failed.
     */
    public static Observable<File> saveImage(final String url, final ContentType type) {
        // Resolved when saveImage is called, not on subscribe, so both paths and both broadcasts
        // use this one folder.
        final File dir = FileUtils.getDownloadsDir();
        // Every type except IMAGE_BASE64 takes the url path, so the url must be one
        // DownloadFileManager can fetch.
        if (type != ContentType.IMAGE_BASE64) {
            // Runs on whatever scheduler the caller subscribes on. The File returned is where the
            // download was asked to write, named from the url.
            return Observable.fromCallable(() -> {
                String fileName = FileUtils.buildDefaultImageFileName(url);
                DownloadFileManager.download(url, fileName, dir.getAbsolutePath());
                return new File(dir, fileName);
            });
        }
        return Observable.fromCallable(() -> {
                    // The parsed data's mimeType chooses the file name, and the file is written
                    // into the downloads directory.
                    Base64Data data = WebUtils.parseBase64DataUrl(url);
                    return FileUtils.saveBase64ToFile(data, FileUtils.buildImageFileName(data.mimeType), dir);
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(file -> {
                    // Runs on the main thread once the file is written, and reports success as a
                    // local download-completed broadcast.
                    Intent completed = new Intent("download_completed_action");
                    // No download id exists for this file, so a random one is generated; the extra
                    // flag marks the broadcast as coming from a base64 image.
                    completed.putExtra("download_data", new DownloadData(RandomUtils.randomId(), file.getName(), dir.getAbsolutePath()));
                    completed.putExtra("download_is_base64_image", true);
                    LocalBroadcastManager.getInstance(App.getInstance()).sendBroadcast(completed);
                })
                .onErrorResumeNext(e -> {
                    // Any failure in parsing, writing or the success broadcast ends up here. It is
                    // logged and broadcast as a download error, then swallowed by returning an
                    // empty observable, so subscribers see onCompleted with no item.
                    Logger.warn("Failed to save base64 image: " + e, "DOWNLOAD");
                    Intent error = new Intent("download_error_action");
                    // The name is built with a null mime type because the parsed data may not
                    // exist when the error happens.
                    error.putExtra("download_data", new DownloadData(FileUtils.buildImageFileName(null)));
                    LocalBroadcastManager.getInstance(App.getInstance()).sendBroadcast(error);
                    return Observable.empty();
                });
    }
}
