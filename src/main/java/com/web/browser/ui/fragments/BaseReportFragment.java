/*
 * Base screen for reporting a problem. It shows a spinner of report reasons, a description that
 * follows the selection, a details field and an optional link field, and it sends the report as an
 * email. onCreateView binds the views, and onActivityCreated fills the spinner and wires the send
 * button. Both that button and the toolbar menu item call sendReport. sendReport checks the
 * details, collects page parameters from buildReportParams and passes them through reportManager.
 * It then builds a subject and body on the io scheduler and hands them to an EmailSender
 * configured from the session's remote config.
 */
package com.web.browser.ui.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.AppCompatSpinner;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.web.browser.App;
import com.web.browser.managers.Analytics;
import com.web.browser.managers.EmailReportBuilder;
import com.web.browser.managers.LogException;
import com.web.browser.managers.Logger;
import com.web.browser.managers.LogsHolder;
import com.web.browser.managers.ReportManager;
import com.web.browser.managers.ReportParamKey;
import com.web.browser.managers.SearchManager;
import com.web.browser.managers.SessionManager;
import com.web.browser.managers.TabsManager;
import com.web.browser.ui.adapters.BaseLabelArrayAdapter;
import com.web.browser.ui.adapters.SimpleOnItemSelectedListener;
import com.web.browser.ui.models.BaseAdapterLabelItem;
import com.web.browser.ui.models.ReportReasonItem;
import com.web.browser.ui.models.TabDataItem;
import com.web.browser.ui.utils.ToastUtils;
import com.web.browser.utils.AnalyticsEventKey;
import com.web.browser.utils.AnalyticsEventValue;
import com.web.browser.utils.DeviceUtils;
import com.web.browser.utils.EmailSender;
import com.web.browser.utils.SimpleSubscriber;
import com.web.browser.utils.TimeUtils;

import iron.web.jalepano.browser.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public abstract class BaseReportFragment extends BaseFragment {

    @Inject
    SessionManager sessionManager;
    @Inject
    SearchManager searchManager;
    @Inject
    TabsManager tabsManager;
    @Inject
    ReportManager reportManager;
    @Inject
    LogsHolder logsHolder;
    @Inject
    Analytics analytics;
    @BindView(R.id.report_reason) AppCompatSpinner reasonSpinner;
    @BindView(R.id.report_description) TextView descriptionView;
    @BindView(R.id.report_details) EditText detailsInput;
    @BindView(R.id.report_send_btn) View reportButton;
    @BindView(R.id.report_link) EditText linkInput;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated without a parent, so it is not attached here; the fragment
        // framework adds the returned view to its container.
        View contentView = inflater.inflate(R.layout.fragment_report, null);
        // Binding has to happen here, because onActivityCreated dereferences reasonSpinner,
        // descriptionView and reportButton.
        ButterKnife.bind(this, contentView);

        return contentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        getActivity().setTitle(R.string.report_problem);

        // getReportReasons must return at least one item, because the first item's description is
        // shown before any selection and get(0) throws on an empty list.
        List<BaseAdapterLabelItem<ReportReasonItem>> reasons = getReportReasons();
        BaseLabelArrayAdapter<ReportReasonItem> adapter = new BaseLabelArrayAdapter<>(getActivity(), R.layout.reason_list_item, reasons);

        reasonSpinner.setAdapter(adapter);
        descriptionView.setText(reasons.get(0).value.description);

        // Keeps the description in step with the spinner. The item is read back from the adapter's
        // list at the selected position, so the adapter must be the BaseLabelArrayAdapter set
        // above.
        reasonSpinner.setOnItemSelectedListener(new SimpleOnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                BaseAdapterLabelItem<ReportReasonItem> reason = ((BaseLabelArrayAdapter<ReportReasonItem>) parent.getAdapter()).getItems().get(position);
                descriptionView.setText(reason.value.description);
            }
        });

        reportButton.setOnClickListener(v -> sendReport());

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.report_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The toolbar button runs the same sendReport path as the button in the layout.
        if (item.getItemId() == R.id.report_send_toolbar_btn) {
            sendReport();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Default reasons in spinner order are bug report, feature request and other. Each label is
     * shown in the spinner, while its ReportReasonItem carries the tag used in the email subject
     * and the description shown under the spinner.
     */
    protected List<BaseAdapterLabelItem<ReportReasonItem>> getReportReasons() {
        List<BaseAdapterLabelItem<ReportReasonItem>> items = new ArrayList<>();

        items.add(new BaseAdapterLabelItem<>(
                getString(R.string.bug_report),
                new ReportReasonItem(getString(R.string.bug_report_tag), getString(R.string.bug_report_description))
        ));
        items.add(new BaseAdapterLabelItem<>(
                getString(R.string.feature_request),
                new ReportReasonItem(getString(R.string.feature_request_tag), getString(R.string.feature_request_description))
        ));
        items.add(new BaseAdapterLabelItem<>(
                getString(R.string.other),
                new ReportReasonItem(getString(R.string.other_tag), getString(R.string.other_description))
        ));

        return items;
    }

    private void sendReport() {

        // Parameters are collected before the details check, so they are built even when that
        // check stops the send.
        final Map<String, String> reportParams = buildReportParams();

        boolean isReady = true;

        // Only the free-text details are required; the link field is optional. With empty text
        // the snackbar shows, nothing is sent and the activity stays open.
        if (TextUtils.isEmpty(detailsInput.getText())){
            isReady = false;
            Snackbar.make(reportButton, getString(R.string.please_add_some_description), Snackbar.LENGTH_LONG).show();
        }

        if (!isReady) {
            return;
        }

        // The selected reason's tag starts the chain. A toast is shown on the main thread, then
        // reportManager turns the parameters into report values. The subject and body are built on
        // the io scheduler, the email is sent, and the result comes back on the main thread.
        Observable dataObservable = Observable.just(((ReportReasonItem) ((BaseAdapterLabelItem) reasonSpinner.getSelectedItem()).value).tag)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(reason -> {
                    ToastUtils.showResId(R.string.sending_the_report);
                })
                .flatMap(reason -> reportManager.sendReport(reportParams)
                        .observeOn(Schedulers.io())
                        .map(reportParamsValues -> {

                            EmailReportBuilder reportBuilder;
                            // Logs are attached only when this remote config flag is true. With
                            // the default false, the builder gets null and the Logs section below
                            // is left out.
                            final boolean allowReportProblem = sessionManager.getRemoteConfig().getBoolean("settings/allowReportProblem", false);

                            reportBuilder = new EmailReportBuilder(
                                    reason,
                                    detailsInput.getText().toString(),
                                    reportParamsValues,
                                    (allowReportProblem) ? logsHolder.getLogs() : null);

                            // [0] is the mail subject, [1] is the mail body
                            String[] dataArray = new String[2];
                            // The subject fills the browser_issue_report format with the package
                            // name, the current time and the reason tag, in that order.
                            dataArray[0] = String.format(App.getInstance().getString(R.string.browser_issue_report),
                                    App.getInstance().getPackageName(),
                                    String.valueOf(TimeUtils.getCurrentTime()),
                                    reportBuilder.reason);

                            // The body holds a Description header line, the details text and a
                            // blank line. Then come the parameters written by appendParams, and
                            // then a Logs header with the log lines joined by NEW_LINE, but only
                            // when a non-empty log list was attached.
                            StringBuilder body = new StringBuilder();
                            body.append("Description: ");
                            body.append(EmailReportBuilder.NEW_LINE);
                            body.append(reportBuilder.details);
                            body.append(EmailReportBuilder.NEW_LINE);
                            body.append(EmailReportBuilder.NEW_LINE);
                            EmailReportBuilder.appendParams(body, reportBuilder.params);
                            if (reportBuilder.logs != null && !reportBuilder.logs.isEmpty()) {
                                body.append("Logs: ");
                                body.append(EmailReportBuilder.NEW_LINE);
                                body.append(TextUtils.join(EmailReportBuilder.NEW_LINE, reportBuilder.logs));
                            }
                            dataArray[1] = body.toString();

                            return dataArray;

                        })
                        .doOnNext(dataArray -> Logger.debug("Building report data is completed dataArray size:" + dataArray.length, "REPORT"))
                )
                .flatMap(dataArray -> {
                    EmailSender emailSender = new EmailSender(sessionManager.getRemoteConfig());
                    return emailSender.sendEmail(dataArray[0], dataArray[1]);
                })
                .observeOn(AndroidSchedulers.mainThread());

        // The subscriber only shows toasts and logs analytics; nothing here retries a failed send.
        dataObservable.subscribe(new SimpleSubscriber() {
            @Override
            public void onNext(Object o) {
                ToastUtils.showResId(R.string.report_sent);
                Logger.info("Report is sent", "SESSION");

                analytics.logEvent(AnalyticsEventKey.REPORT, AnalyticsEventValue.REPORT_SENT);
            }

            @Override
            public void onError(Throwable e) {
                ToastUtils.showResId(R.string.error_sending_report);
                analytics.logEvent(AnalyticsEventKey.REPORT, AnalyticsEventValue.REPORT_FAILED);
                // A failure is written to the error log only while a network is connected or
                // connecting. Offline failures still show the toast and log the REPORT_FAILED
                // event.
                if (DeviceUtils.isNetworkConnectedOrConnecting()) {
                    Logger.error(new LogException("Error sending report", e), "SESSION");
                }
            }
        });

        // The activity finishes right after subscribing, without waiting for the send. The outcome
        // is reported only through toasts, analytics and logs.
        getActivity().finish();
    }

    /**
     * Parameters go into a LinkedHashMap, so they keep insertion order when they are written into
     * the body.
     */
    protected Map<String, String> buildReportParams() {
        Map<String, String> reportParams = new LinkedHashMap<>();

        TabDataItem currentTabData = tabsManager.currentItem;
        if (currentTabData != null) {
            String url = currentTabData.urlParser.url;
            // The URL key is added when there is a current tab with a non-empty URL.
            if (!TextUtils.isEmpty(url)) {
                reportParams.put(ReportParamKey.URL.key, url);
            }
        }
        // A link the user typed is the page the report is about.
        if (!TextUtils.isEmpty(linkInput.getText())) {
            // Both sources use the same URL key, so a typed link replaces the tab's URL. For
            // example, with a tab on page A and link B typed, the map holds one entry, URL to B.
            reportParams.put(ReportParamKey.URL.key, linkInput.getText().toString());
        }

        return reportParams;
    }

}
