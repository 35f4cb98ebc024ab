/*
 * Lets callers show messages, dialogs and download results and get a Context through one
 * interface; BaseActivity implements it.
 */
package com.web.browser.ui.activity;

import android.app.Dialog;
import android.content.Context;

import com.web.browser.managers.Analytics;
import com.web.browser.network.models.DownloadData;

public interface ShowMessage {
    void showMessage(String message, boolean withAction);
    void showDialog(Dialog dlg);

    Context getContext();

    void showDownloadResult(boolean isSuccess, DownloadData downloadData, Analytics analytics);
}
