/*
 * Started service that downloads the file named in the start intent's extras into a given
 * directory. It reports start, progress, completion and errors through local broadcasts carrying
 * DownloadData, with matching notifications. onStartCommand checks the directory and announces the
 * start under a random id. It then runs performDownload on the io scheduler and handles the result
 * on the main thread. performDownload names the file from Content-Disposition when the header
 * gives a name, streams the body to disk and registers the file. Failures leave as
 * FailedDownloadException so onError can broadcast them and delete the partly written file.
 */
package com.web.browser.services;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.webkit.CookieManager;

import com.web.browser.App;
import com.web.browser.managers.Logger;
import com.web.browser.network.ApiService;
import com.web.browser.network.ProgressResponseBody;
import com.web.browser.network.models.DownloadData;
import com.web.browser.ui.utils.NotificationUtils;
import com.web.browser.utils.DeviceUtils;
import com.web.browser.utils.FileUtils;
import com.web.browser.utils.RandomUtils;
import com.web.browser.utils.SimpleSubscriber;

import iron.web.jalepano.browser.R;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.BufferedSink;
import okio.Okio;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.exceptions.Exceptions;
import rx.schedulers.Schedulers;

public class DownloadService extends Service {
    @Inject
    ApiService apiService;

    /**
     * Used from the main thread and also from the io thread, through progress callbacks fired
     * while the body is read.
     */
    NotificationManager notificationManager;


    @Override
    public void onCreate() {
        super.onCreate();
        // Injection must finish before onStartCommand runs; the service lifecycle calls onCreate
        // first.
        App.getInstance().appComponent.inject(this);
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Returning null makes the service start-only, so it cannot be bound.
     */
    @Override @Nullable
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A START_STICKY restart can deliver a null intent. In that case, or with no extras,
        // nothing happens.
        if (intent != null) {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                String downloadUrl = extras.getString("download_link");
                String downloadToFileName = extras.getString("download_file_name");
                String downloadToPath = extras.getString("download_file_path");
                String cookies = extras.getString("download_header");

                // A null path goes straight to the storage warning and the error broadcast below.
                if (downloadToPath != null) {
                    File downloadToDirectory = new File(downloadToPath);
                    if (FileUtils.isExistingDirectory(downloadToDirectory)
                            || downloadToDirectory.mkdirs()) {

                        // The same id is passed to every DownloadData for this download and is
                        // used to cancel the notification on a plain error.
                        int id = RandomUtils.randomId();
                        DownloadData data = new DownloadData(id, downloadToFileName, downloadToPath);
                        Intent downloadStartAction = new Intent("download_start_action");
                        downloadStartAction.putExtra("download_data", data);
                        LocalBroadcastManager.getInstance(this).sendBroadcast(downloadStartAction);

                        NotificationUtils.showDownloadStarted(notificationManager, data);

                        // subscribeOn makes performDownload block an io thread, not the main
                        // thread. observeOn delivers onNext and onError on the main thread, where
                        // the broadcasts and notifications are sent.
                        Observable<DownloadData> downloadRequest = Observable.just(id)
                                .subscribeOn(Schedulers.io())
                                .map(requestId -> performDownload(requestId, downloadUrl,
                                        downloadToFileName, downloadToPath, cookies))
                                .filter(downloadData -> downloadData != null)
                                .observeOn(AndroidSchedulers.mainThread());

                        // The subscription is not kept, so each start command runs its own
                        // independent download with its own id.
                        downloadRequest.subscribe(new SimpleSubscriber<DownloadData>() {
                            @Override
                            public void onNext(DownloadData downloadData) {
                                Intent downloadCompletedAction = new Intent(
                                        "download_completed_action");
                                downloadCompletedAction.putExtra(
                                        "download_data", downloadData);
                                LocalBroadcastManager.getInstance(DownloadService.this)
                                        .sendBroadcast(downloadCompletedAction);

                                // The notification opens the file under the name performDownload
                                // finally used, which may be the server's name and not the
                                // requested one.
                                NotificationUtils.showDownloadCompleted(notificationManager,
                                        downloadData.notificationId, getString(R.string.download_complete),
                                        downloadData.fileName,
                                        Uri.fromFile(new File(downloadData.directory, downloadData.fileName)));
                            }

                            @Override
                            public void onError(Throwable e) {
                                Logger.warn(e, "Error download operation :(",
                                        "DOWNLOAD");
                                // FailedDownloadException carries the data needed for the error
                                // broadcast, and the server's file name once its headers came.
                                // Any other error only cancels the notification with this id.
                                String savedName = downloadToFileName;
                                if (e instanceof FailedDownloadException) {
                                    DownloadData failed = ((FailedDownloadException) e).data;
                                    broadcastError(failed);
                                    if (failed.fileName != null) {
                                        savedName = failed.fileName;
                                    }
                                } else {
                                    notificationManager.cancel(id);
                                }
                                // Whatever the error, any file left under the name it was saved
                                // under is removed.
                                FileUtils.deleteRegularFile(new File(downloadToPath, savedName));
                            }
                        });

                        // A download in progress and a storage failure both end with START_STICKY.
                        return START_STICKY;
                    }
                }

                // Reached when the path is null or the directory neither exists nor could be
                // created. The error record carries only the requested file name.
                Logger.warn("External storage doesn't available", "DOWNLOAD");
                broadcastError(new DownloadData(downloadToFileName));
            }
        }

        return START_STICKY;
    }

    /**
     * Runs synchronously on the calling thread and either returns DownloadData with progress 100
     * or throws a FailedDownloadException; it never returns null.
     */
    final DownloadData performDownload(int downloadId, String downloadUrl, String downloadToName,
                                       String downloadToPath, String cookies) {

        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(downloadUrl);
        // Cookies passed in the extras win. If they are null or empty, the WebView cookie store is
        // asked for the URL's cookies, so a download tied to a browsing session keeps that
        // session.
        String currentCookies = (TextUtils.isEmpty(cookies))
                ? CookieManager.getInstance().getCookie(downloadUrl) : cookies;
        if (!TextUtils.isEmpty(currentCookies)) {
            requestBuilder.addHeader("Cookie", currentCookies);
        }
        Request request = requestBuilder.build();

        // A fresh client is built for each download, with a 10s connect timeout and 20s read and
        // write timeouts. OkHttp applies the read timeout to each read, so a long download does
        // not fail while data keeps arriving.
        OkHttpClient httpClient = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .writeTimeout(20, TimeUnit.SECONDS)
                .addInterceptor(chain -> {
                    Response originalResponse = chain.proceed(chain.request());
                    // This uses the same rule as performDownload below, header name first and
                    // requested name second, so progress records and the final file share one
                    // name.
                    String headerFileName = parseFileName(originalResponse);
                    String progressFileName = !TextUtils.isEmpty(headerFileName)
                            ? headerFileName : downloadToName;
                    // Wraps the body so that reading it reports the download progress
                    return originalResponse.newBuilder().body(new ProgressResponseBody(originalResponse.body(),
                            (bytesRead, progress) -> broadcastProgress(new DownloadData(downloadId,
                                    progressFileName, downloadToPath, progress)))).build();
                })
                .build();

        // Declared outside the try so that the finally block can close them on every path.
        ResponseBody body = null;
        String responseFileName = null;
        BufferedSink fileWriter = null;
        try {
            // execute blocks until the response headers arrive or a timeout or I/O error occurs.
            Response realResponse = httpClient.newCall(request).execute();
            if (realResponse == null) {
                throw Exceptions.propagate(new FailedDownloadException(
                        new DownloadData(downloadId, downloadToName, downloadToPath, 0)));
            }
            // Read before the status check so that an HTTP error record already carries the
            // server's file name.
            responseFileName = parseFileName(realResponse);
            if (TextUtils.isEmpty(responseFileName)) {
                responseFileName = downloadToName;
            }
            body = realResponse.body();
            // A non-2xx status throws here. The catch below then rethrows it as a new
            // FailedDownloadException with the same fields.
            if (!realResponse.isSuccessful()) {
                Logger.warn("Bad download request, HTTP error code: " + realResponse.code() +
                                " details:" + ((realResponse.message() != null) ? realResponse.message() : ""),
                        "DOWNLOAD");
                throw Exceptions.propagate(new FailedDownloadException(
                        new DownloadData(downloadId, responseFileName, downloadToPath, 0)));
            }
            // Okio.sink creates the file or overwrites an existing one of the same name.
            fileWriter = Okio.buffer(Okio.sink(new File(downloadToPath, responseFileName)));
            // writeAll reads the body until the source is exhausted, which drives the progress
            // callbacks. The loop repeats while a call moved bytes and stops when one returns 0.
            while (fileWriter.writeAll(body.source()) != 0L) {}
            // Flushed so the registered and scanned file has its full length.
            fileWriter.flush();

            File downloadedFile = new File(downloadToPath, responseFileName);
            // The file is registered with Downloads and the media scanner only after a complete
            // write.
            DeviceUtils.addToDownloads(downloadedFile);
            DeviceUtils.scanMediaFile(downloadedFile);

            Logger.debug("File is downloaded to:" + downloadedFile.getAbsolutePath(),
                    "DOWNLOAD");
            return new DownloadData(downloadId, responseFileName, downloadToPath, 100);
        } catch (Exception e) {
            // Every failure ends here and leaves with whatever name was known by then. A connect
            // timeout leaves responseFileName null, so onError keeps the requested name.
            throw Exceptions.propagate(new FailedDownloadException(
                    new DownloadData(downloadId, responseFileName, downloadToPath, 0)));
        } finally {
            // The body is always closed, and an error while closing the writer is swallowed, so
            // the original exception or result survives.
            if (body != null) {
                body.close();
            }
            if (fileWriter != null) {
                try {
                    fileWriter.close();
                } catch (Exception ignored) {}
            }
        }
    }

    /**
     * Returns null when there are no headers or Content-Disposition lacks "filename=". Example:
     * attachment; filename="my%20file.pdf"; size=10 loses the quotes, is cut at the semicolon, and
     * decodes to my file.pdf. URLDecoder also turns '+' into a space.
     */
    static String parseFileName(Response realResponse) {
        String responseFileName = null;
        if (realResponse.headers() != null) {
            String contentDisposition = realResponse.headers().get("Content-Disposition");
            if (!TextUtils.isEmpty(contentDisposition)
                    && contentDisposition.contains("filename=")) {
                // 9 is the length of "filename=", so the substring starts right after the equals
                // sign.
                responseFileName = contentDisposition.substring(contentDisposition
                        .indexOf("filename=") +9).replace("\"", "");
                // Drops any parameters that follow the name.
                if (responseFileName.contains(";")) {
                    responseFileName = responseFileName.substring(0,
                            responseFileName.indexOf(";"));
                }
                try {
                    responseFileName = URLDecoder.decode(responseFileName, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    Logger.warn("Error decode downloaded file name");
                }
                // Keeps only the last path segment so the file stays in the download directory
                responseFileName = new File(responseFileName).getName();
            }
        }
        return responseFileName;
    }

    /**
     * Called from the interceptor's progress callback on the io thread, once per progress report.
     */
    private void broadcastProgress(DownloadData data) {
        Intent downloadProgressAction = new Intent("download_progress_action");
        downloadProgressAction.putExtra("download_data", data);
        LocalBroadcastManager.getInstance(DownloadService.this)
                .sendBroadcast(downloadProgressAction);
        NotificationUtils.updateDownloadProgress(notificationManager, data);
    }

    /**
     * Used both for a missing storage directory, where only the name is known, and for failed
     * downloads from onError.
     */
    private void broadcastError(DownloadData data) {
        Intent downloadErrorAction = new Intent("download_error_action");
        downloadErrorAction.putExtra("download_data", data);
        LocalBroadcastManager.getInstance(DownloadService.this)
                .sendBroadcast(downloadErrorAction);
        NotificationUtils.showDownloadError(notificationManager, data);
    }

    /**
     * Unchecked, so it can pass out of the Rx map lambda. It carries the DownloadData that onError
     * broadcasts.
     */
    private static class FailedDownloadException extends RuntimeException {
        DownloadData data;
        FailedDownloadException(DownloadData data) {
            super("Error download file:" + data.fileName);
            this.data = data;
        }
    }
}
