/*
 * Builds the browser's dialogs from string resources and wires their buttons to the listener or
 * action passed in. Most methods are static factories that put together an AlertDialogBuilder or
 * construct a bottom dialog class, and they return the dialog without showing it. showUpdateDialog
 * is an instance method that builds its dialog, shows it through BaseActivity and logs the user's
 * choice to Analytics. Button callbacks call the given listeners directly; only the bookmark
 * editor waits on an asynchronous database update before it changes the bookmark and notifies its
 * listener.
 */
package com.web.browser.managers;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.web.browser.db.DBStorage;
import com.web.browser.db.WebPermissions;
import com.web.browser.network.ApiService;
import com.web.browser.network.models.RemoteConfig;
import com.web.browser.ui.activity.BaseActivity;
import com.web.browser.ui.dialogs.AddressBarMenuDialogBuilder;
import com.web.browser.ui.dialogs.AlertDialogBuilder;
import com.web.browser.ui.dialogs.BookmarkMenuBottomDialog;
import com.web.browser.ui.dialogs.ConfirmDialogListener;
import com.web.browser.ui.dialogs.ConfirmPermissionCreator;
import com.web.browser.ui.dialogs.ContextMenuWebViewBottomDialog;
import com.web.browser.ui.dialogs.DefaultBrowserDialog;
import com.web.browser.ui.dialogs.DialogButtonListener;
import com.web.browser.ui.dialogs.UrlActionBottomDialog;
import com.web.browser.ui.models.Bookmark;
import com.web.browser.ui.widgets.ContentType;
import com.web.browser.utils.AnalyticsEventKey;
import com.web.browser.utils.AnalyticsEventValue;
import com.web.browser.utils.DeviceUtils;
import com.web.browser.utils.IntentUtils;

import iron.web.jalepano.browser.R;

import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;

public class DialogManager {

    public static Dialog createVersionDialog(Activity activity) {
        // The version shown is the literal string in this call, not a value read from the package.
        return new AlertDialogBuilder(activity)
                .setTitle(R.string.app_name)
                .setMessage(String.format(activity.getString(R.string.version_name), "3.6.13"))
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }

    public final void showUpdateDialog(BaseActivity activity, RemoteConfig config, Analytics analytics, ApiService apiService) {
        Intent playStoreIntent = IntentUtils.createMarketIntent("iron.web.jalepano.browser");
        // Targets the store listing for this app's package id. If no installed app can handle that
        // intent, nothing is shown or logged.
        if (DeviceUtils.isIntentResolvable(playStoreIntent)) {
            // Cancelable only while the installed version code is below mandatoryFromVer, from which
            // on the update is mandatory (as UpdateTaskManagerBaseImpl reads it)
            AlertDialog.Builder builder = new AlertDialogBuilder(activity)
                    .setCancelable(306013 < config.getInteger("app/mandatoryFromVer").intValue())
                    .setTitle(String.format(activity.getString(R.string.update_application),
                            config.getString("app/latestVerName", "")))
                    .setMessage(config.getString("app/changelog", ""))
                    .setOnCancelListener(dialog -> analytics.logEvent(AnalyticsEventKey.UPDATE_DIALOG,
                            AnalyticsEventValue.UPDATE_DISMISS))
                    .setPositiveButton(R.string.update, (dialog, which) -> {
                        // The approval is logged before the store is opened, so it is recorded
                        // even if the launch does not succeed.
                        analytics.logEvent(AnalyticsEventKey.UPDATE_DIALOG, AnalyticsEventValue.UPDATE_APPROVE);
                        DeviceUtils.startActivitySafely(activity, playStoreIntent);
                    });
            // The "Not now" button is added only when the update is optional, by the same test as
            // setCancelable. Otherwise the dialog offers only Update.
            if (306013 < config.getInteger("app/mandatoryFromVer").intValue()) {
                // Dismisses explicitly and then logs the not-now choice; dismiss() does not fire
                // the cancel listener, so no dismiss event is logged as well.
                builder.setNeutralButton(R.string.not_now, (dialog, which) -> {
                    dialog.dismiss();
                    analytics.logEvent(AnalyticsEventKey.UPDATE_DIALOG, AnalyticsEventValue.UPDATE_NOT_NOW);
                });
            }
            // The built dialog is handed to BaseActivity.showDialog instead of being returned.
            activity.showDialog(builder.create());
        }
    }

    /**
     * Pass-through factory: every argument goes unchanged to the ContextMenuWebViewBottomDialog
     * constructor, as in createBookmarkMenuDialog.
     */
    public static ContextMenuWebViewBottomDialog createContextMenuWebViewDialog(final Context context, final String imageUrl,
                                                                                final String title,
                                                                                final String url, final long tabId,
                                                                                ContentType contentType,
                                                                                ContextMenuWebViewBottomDialog.ContextMenuWebViewBottomListener listener) {
        return new ContextMenuWebViewBottomDialog(context, imageUrl, title, url, tabId, contentType, listener);
    }

    public static BookmarkMenuBottomDialog createBookmarkMenuDialog(final Context context,
                                                                    final String bookmarkShortTitle, final String faviconUrl,
                                                                    BookmarkMenuBottomDialog.BookmarkMenuBottomListener listener) {
        return new BookmarkMenuBottomDialog(context, bookmarkShortTitle, faviconUrl, listener);
    }

    /**
     * Fills the fields of an AddressBarMenuDialogBuilder and lets it handle taps. The index of the
     * tapped entry in the paste_and_go_dialog array goes to its onItemClick, together with the
     * url, analytics and listeners stored here. Cancelling only dismisses, and no listener is
     * called.
     */
    public static Dialog createAddressBarMenuDialog(final Context context, final String url,
                                                    Analytics analytics,
                                                    Action1<String>... listeners) {
        AddressBarMenuDialogBuilder builder = new AddressBarMenuDialogBuilder();
        builder.context = context;
        builder.url = url;
        builder.analytics = analytics;
        builder.items = context.getResources().getStringArray(R.array.paste_and_go_dialog);
        builder.listeners = listeners;
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(builder.context);
        dialogBuilder.setItems(builder.items, (dialog, which) -> builder.onItemClick(dialog, which))
                .setOnCancelListener(DialogInterface::dismiss);
        // Logged when the dialog is built, not when it is shown.
        Logger.info("Show dialog: 'Address Bar Menu'", "LIFECYCLE");
        return dialogBuilder.create();
    }

    public static Dialog createClearHistoryDialog(final Context context, final Action0 okListener) {
        return new AlertDialogBuilder(context).setTitle(R.string.clear_browsing_history)
                .setMessage(R.string.clear_browsing_history_desc)
                .setCancelable(true)
                .setPositiveButton(R.string.clear, (DialogInterface dialog, int which) -> {
                    // The dialog is dismissed first, then okListener runs; Cancel and back press
                    // call neither.
                    dialog.dismiss();
                    okListener.call();
                })
                .setNegativeButton(android.R.string.cancel, (DialogInterface dialog, int which) -> dialog.dismiss())
                .create();
    }

    public static Dialog createClearExistingHistoryDialog(final BaseActivity activity,
                                                          final DialogButtonListener listener) {
        AlertDialog.Builder builder = new AlertDialogBuilder(activity);
        builder.setTitle(R.string.clear_existing_history);
        builder.setMessage(R.string.if_you_proceed_your_browsing_history_wont_be_stored);
        builder.setCancelable(true);
        // Keep history reports through onPositive, Clear through onNeutral and Cancel through
        // onCancel. Back-press cancel has no listener, so it reports nothing.
        builder.setPositiveButton(R.string.keep_history, (DialogInterface dialog, int which) -> listener.onPositive(dialog));
        builder.setNeutralButton(R.string.clear, (DialogInterface dialog, int which) -> listener.onNeutral(dialog));
        builder.setNegativeButton(android.R.string.cancel, (DialogInterface dialog, int which) -> listener.onCancel(dialog));
        return builder.create();
    }

    public static Dialog createConfirmPermissionDialog(final Context context, final List<WebPermissions> permissions,
                                                       final CharSequence hostname, final ConfirmDialogListener listener) {
        // A cancel is reported to the listener as onResult with false. Setting it here replaces
        // any cancel listener that ConfirmPermissionCreator may have set.
        Dialog dialog = ConfirmPermissionCreator.create(context, permissions, hostname, listener);
        dialog.setOnCancelListener(dialogInterface -> listener.onResult(dialogInterface, false));
        return dialog;
    }

    public static Dialog createAppMissingDialog(final Context context, final String url, final DialogButtonListener listener) {
        String title = context.getString(R.string.app_missing);
        String message = context.getString(R.string.to_continue_you_need_an_application);
        String google = context.getString(R.string.search_google_play_for_an_app);
        String copy = context.getString(R.string.copy_url);

        // The four texts come from resources; the url and listener go to the dialog for its two
        // actions.
        return new UrlActionBottomDialog(context, title, message, google, copy, url, listener);
    }

    public static Dialog createChangeLanguageDialog(final Context context, final DialogButtonListener listener) {
        AlertDialog.Builder builder = new AlertDialogBuilder(context);
        // setCancelable is not called, so the builder's default applies, and a back-press cancel
        // reaches neither onPositive nor onNegative.
        builder.setTitle(R.string.change_language);
        builder.setMessage(R.string.complete_lang_change);
        builder.setPositiveButton(R.string.restart, (dialog, which) -> listener.onPositive(dialog));
        builder.setNegativeButton(R.string.cancel, (dialog, which) -> listener.onNegative(dialog));
        return builder.create();
    }

    /**
     * Uses the same DefaultBrowserDialog class as createSetDefaultBrowserDialog; the two differ
     * only in title and text.
     */
    public static Dialog createDefaultBrowserDialog(final Context context) {
        String title = context.getString(R.string.browse_the_web_faster);
        // The app name is substituted into the start_using_as_default format string.
        String description = String.format(context.getString(R.string.start_using_as_default), context.getString(R.string.app_name));
        return new DefaultBrowserDialog(context, title, description);
    }

    public static Dialog createSetDefaultBrowserDialog(final Context context) {
        String title = context.getString(R.string.set_as_default_browser);
        // Two lines joined by a newline: a fixed sentence, then a format filled with the app name
        // and the always string.
        String description = context.getString(R.string.it_seems_that_not_done_yet)
                + "\n"
                + String.format(context.getString(R.string.select_app_from_list_and_press),
                context.getString(R.string.app_name), context.getString(R.string.always));
        return new DefaultBrowserDialog(context, title, description);
    }

    /**
     * Edits the name and address of a stored bookmark. The bookmark object is changed only once
     * the database has taken the new values, and then the listener is called.
     */
    public static Dialog createBookmarkDialog(final Activity activity, final Bookmark bookmark, final DBStorage dbStorage,
                                              final OnBookmarkEditedListener listener) {
        // Inflated with a null parent because the dialog supplies the container through setView.
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_edit_bookmark, null);
        // Both fields start with the current values, so Save without edits writes them back
        // unchanged apart from trimming.
        final EditText nameView = view.findViewById(R.id.edit_bookmark_name);
        final EditText urlView = view.findViewById(R.id.edit_bookmark_url);
        nameView.setText(bookmark.name);
        urlView.setText(bookmark.url);
        return new AlertDialogBuilder(activity)
                .setTitle(R.string.edit_bookmark)
                .setView(view)
                .setPositiveButton(R.string.save, (dialog, which) -> {
                    // An emptied address keeps the old one; an emptied name shows the address.
                    String url = urlView.getText().toString().trim();
                    // Example: a cleared name with the address "  example.com " gives
                    // "example.com" as both name and url; clearing both fields keeps the old url
                    // for both.
                    url = TextUtils.isEmpty(url) ? bookmark.url : url;
                    String name = nameView.getText().toString().trim();
                    // id and createTime carry over, so the update refers to the same stored
                    // bookmark.
                    final Bookmark edited = new Bookmark(bookmark.id, TextUtils.isEmpty(name) ? url : name, url, bookmark.createTime);
                    // The update result arrives on the main thread, and a result of 0 changed rows
                    // is filtered out, leaving the in-memory bookmark and the listener untouched.
                    dbStorage.updateBookmark(edited)
                            .observeOn(AndroidSchedulers.mainThread())
                            .filter(count -> count > 0)
                            .subscribe(count -> {
                                // The caller's Bookmark object is changed in place, so anything
                                // holding it sees the new values.
                                bookmark.name = edited.name;
                                bookmark.url = edited.url;
                                listener.onBookmarkEdited();
                            });
                })
                .setNegativeButton(R.string.cancel, null)
                .create();
    }

    public static Dialog createCloseAllDialog(final Activity activity, final ConfirmDialogListener listener) {
        // Only the confirm button calls the listener, always passing false. Cancel has a null
        // listener and just closes the dialog.
        return new AlertDialogBuilder(activity)
                .setTitle(R.string.menu_close_all_tabs)
                .setMessage(R.string.close_all_tabs_desc)
                .setPositiveButton(R.string.close_all, (dialog, which) -> listener.onConfirm(dialog, false))
                .setNegativeButton(R.string.cancel, null)
                .create();
    }

    /**
     * Asks before another app is opened; the action runs only on "Open".
     *
     * @param text what is opened, shown under the question; may be empty
     */
    public static Dialog createExternalAppDialog(final Context context, final Action0 openAction, final String text) {
        String message = context.getString(R.string.open_external_app_desc);
        // Example: text "mailto:a" makes the message the description, a newline and then mailto:a;
        // null or empty text leaves the description alone.
        if (!TextUtils.isEmpty(text)) {
            message += "\n" + text;
        }
        return new AlertDialogBuilder(context)
                .setTitle(R.string.open_external_app)
                .setMessage(message)
                .setPositiveButton(R.string.open, (dialog, which) -> {
                    // Dismissed before the action runs; Cancel and back press close without
                    // running it.
                    dialog.dismiss();
                    openAction.call();
                })
                .setNegativeButton(R.string.cancel, null)
                .create();
    }

    /**
     * Listener of a confirmation dialog that runs the action on confirm.
     */
    public final DialogButtonListener createConfirmListener(final Action0 confirmAction) {
        // Only onPositive is overridden, so every other button keeps DialogButtonListener's own
        // behaviour.
        return new DialogButtonListener() {
            @Override
            public void onPositive(DialogInterface dialog) {
                confirmAction.call();
            }
        };
    }

    /**
     * Called on the main thread, and only after the database reports at least one updated row.
     */
    public interface OnBookmarkEditedListener {
        void onBookmarkEdited();
    }
}
