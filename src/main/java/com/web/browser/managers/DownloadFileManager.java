/*
 * Offers two ways to download. download() hands a URL, file name and target directory to
 * DownloadService as intent extras. downloadFile() fetches the bytes through ApiService and
 * returns them as an Observable for the caller to subscribe to.
 */
package com.web.browser.managers;

import android.content.Intent;

import com.web.browser.App;
import com.web.browser.network.ApiService;
import com.web.browser.services.DownloadService;

import java.io.IOException;

import retrofit2.adapter.rxjava.HttpException;

import rx.Observable;
import rx.exceptions.Exceptions;
import rx.schedulers.Schedulers;

public class DownloadFileManager {

    /**
     * Starts DownloadService, which saves the file as dir/fileName and reports through broadcasts
     * and notifications.
     */
    public static void download(String url, String fileName, String dir) {
        Logger.info("Start download of " + fileName + " to " + dir, "DOWNLOAD");
        Intent intent = new Intent(App.getInstance(), DownloadService.class);
        intent.putExtra("download_link", url);
        intent.putExtra("download_file_name", fileName);
        intent.putExtra("download_file_path", dir);
        // Uses the application context, so this works without an Activity; the extra keys above
        // must match the ones DownloadService reads.
        App.getInstance().startService(intent);
    }

    /**
     * The body of a successful response, fetched on the io scheduler; an HTTP error or a failed
     * read ends in onError.
     */
    public static Observable<byte[]> downloadFile(String url, ApiService apiService) {
        return apiService.downloadFile(url)
                .subscribeOn(Schedulers.io())
                .map(response -> {
                    // A 4xx or 5xx response, or one without a body, becomes an HttpException, so
                    // subscribers receive the response in onError.
                    if (!response.isSuccessful() || response.body() == null) {
                        throw new HttpException(response);
                    }
                    try {
                        // bytes() reads the whole body into memory at once, so the entire file is
                        // held as one array.
                        return response.body().bytes();
                    } catch (IOException e) {
                        // map cannot throw checked exceptions; propagate wraps the IOException in
                        // a RuntimeException, which RxJava passes to onError.
                        throw Exceptions.propagate(e);
                    }
                });
    }
}
