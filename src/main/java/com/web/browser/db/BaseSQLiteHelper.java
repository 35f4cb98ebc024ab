package com.web.browser.db;

import android.content.Context;
import android.database.sqlite.SQLiteOpenHelper;

import com.web.browser.managers.LogException;
import com.web.browser.managers.Logger;

import java.util.concurrent.Callable;

import rx.Observable;
import rx.schedulers.Schedulers;

public abstract class BaseSQLiteHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "WEB_BROWSER.db";
    /**
     * SQLiteOpenHelper calls onUpgrade only when the stored version is lower than this, so raise
     * it whenever a new onUpgrade block is added.
     */
    private static final int DATABASE_VERSION = 9;

    public BaseSQLiteHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Wraps a database operation into an Observable on the io scheduler. Failures are logged, not emitted.
     */
    protected static <T> Observable<T> executeOperation(final Callable<T> callable) {
        Observable<T> observable = Observable.create(subscriber -> {
            try {
                // On success subscribers get one value and then completion; a failure is only
                // logged and ends with no event.
                subscriber.onNext(callable.call());
                subscriber.onCompleted();
            } catch (Exception e) {
                Logger.error(new LogException("Error of operation with db", e), "DB");
            }
        });
        return observable.subscribeOn(Schedulers.io());
    }
}
