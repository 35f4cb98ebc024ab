/*
 * Bottom sheet that offers to download ad-block data: cancel only dismisses, while OK forces ad
 * blocking on, starts the download and logs an ADBLOCK_FORCE_ON event.
 */
package com.web.browser.ui.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.web.browser.App;
import com.web.browser.managers.Analytics;
import com.web.browser.managers.UpdateTaskManager;
import com.web.browser.managers.UpdateTaskManagerWithAdBlock;
import com.web.browser.utils.AnalyticsEventKey;
import com.web.browser.utils.AnalyticsEventValue;

import iron.web.jalepano.browser.R;

import javax.inject.Inject;

public class DownloadAdBlockDataBottomDialog extends BottomSheetDialog {
    @Inject
    UpdateTaskManager updateTaskManager;
    @Inject
    Analytics analytics;

    public DownloadAdBlockDataBottomDialog(@NonNull Context context) {
        super(context, R.style.Widget_BottomSheet_Full);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Fields are injected here rather than in the constructor, so updateTaskManager and
        // analytics stay null until the dialog is first created.
        App.getInstance().appComponent.inject(this);

        View view = LayoutInflater.from(getContext()).inflate(R.layout.download_adblock_data_bottom_sheet, null);

        view.findViewById(R.id.download_adblock_cancel).setOnClickListener(targetView -> {
            dismiss();
        });

        view.findViewById(R.id.download_adblock_ok).setOnClickListener(targetView -> {
            // Requires the injected UpdateTaskManager to be an UpdateTaskManagerWithAdBlock,
            // otherwise the casts below throw ClassCastException; both flags are set before
            // downloadAdBlockData is called.
            dismiss();
            ((UpdateTaskManagerWithAdBlock) updateTaskManager).adBlockForcedOn = true;
            ((UpdateTaskManagerWithAdBlock) updateTaskManager).adBlockForceRequested = true;
            ((UpdateTaskManagerWithAdBlock) updateTaskManager).downloadAdBlockData();
            analytics.logEvent(AnalyticsEventKey.ADBLOCK, AnalyticsEventValue.ADBLOCK_FORCE_ON);
        });

        setContentView(view);
        // Applied after setContentView to stretch the sheet to full width while its height follows
        // the content.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }
}
