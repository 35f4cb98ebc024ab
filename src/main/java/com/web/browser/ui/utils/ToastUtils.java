/*
 * Shows toasts on the application context. Durations above 3500 ms are stretched by re-showing a
 * long toast on a timer, and anything shorter shows the toast once.
 */
package com.web.browser.ui.utils;

import android.os.CountDownTimer;
import android.support.annotation.StringRes;
import android.widget.Toast;

import com.web.browser.App;
import com.web.browser.managers.Logger;

public class ToastUtils {
    public static void showShort(String message) {
        showWithDuration(message, Toast.LENGTH_SHORT);
    }

    public static void showLong(String message) {
        showWithDuration(message, Toast.LENGTH_LONG);
    }

    public static void showWithDuration(String message, int duration) {
        // The toast is always made long; the duration only picks the branch below.
        // Toast.LENGTH_SHORT and LENGTH_LONG are small flag values, not milliseconds, so showShort
        // and showLong take the single-show branch.
        final Toast toast = Toast.makeText(App.getInstance(), message, Toast.LENGTH_LONG);
        if (duration > 3500) {
            // For 7000 ms the timer ticks about once a second and calls show again to keep the
            // toast up, then onFinish cancels it.
            final CountDownTimer t = new CountDownTimer(duration, 1000) {
                @Override
                public final void onTick(long millisUntilFinished) {
                    toast.show();
                }

                @Override
                public final void onFinish() {
                    toast.cancel();
                }
            };
            Logger.info("Toast displayed: \"" + message + "\"", "LIFECYCLE");
            t.start();
        } else {
            toast.show();
        }
    }

    public static void showResId(@StringRes int resId) {
        showWithDuration(App.getInstance().getString(resId), Toast.LENGTH_LONG);
    }
}
