/*
 * Shows a bookmark's short title and, when one is given, its icon in a bottom sheet with three
 * entries. Each entry closes the sheet and calls the matching method of the caller's
 * BookmarkMenuBottomListener, which does the actual work.
 */
package com.web.browser.ui.dialogs;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.web.browser.App;
import com.web.browser.managers.SearchManager;

import iron.web.jalepano.browser.R;

import javax.inject.Inject;

/**
 * Bottom sheet menu of a bookmark: open in a new tab, copy the link, delete.
 */
public class BookmarkMenuBottomDialog extends BaseBottomDialog {

    /**
     * The callbacks take no arguments, so the caller must remember which bookmark the menu was
     * opened for.
     */
    public interface BookmarkMenuBottomListener {
        void onOpenInNewTab();

        void onCopyLink();

        void onDelete();
    }

    @Inject
    SearchManager searchManager;

    private final String shortTitle;
    private final String faviconUrl;
    private final BookmarkMenuBottomListener listener;

    /**
     * @param faviconUrl path or uri of the bookmark's icon file, may be empty
     */
    public BookmarkMenuBottomDialog(@NonNull Context context, String shortTitle, String faviconUrl, BookmarkMenuBottomListener listener) {
        super(context);
        this.shortTitle = shortTitle;
        this.faviconUrl = faviconUrl;
        this.listener = listener;
        // Unlike the other sheets, injection happens in the constructor, so the fields are set
        // before the dialog is shown.
        App.getInstance().appComponent.inject(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = setContent(R.layout.bookmark_menu_bottom_sheet);
        ((TextView) view.findViewById(R.id.bookmark_menu_title)).setText(shortTitle);
        // A null or empty favicon leaves the icon view as the layout defines it.
        if (!TextUtils.isEmpty(faviconUrl)) {
            ((ImageView) view.findViewById(R.id.bookmark_menu_icon)).setImageURI(Uri.parse(faviconUrl));
        }
        // The method references are bound to the listener given at construction.
        onTap(view.findViewById(R.id.bookmark_menu_open_new_tab), listener::onOpenInNewTab);
        onTap(view.findViewById(R.id.bookmark_menu_copy_link), listener::onCopyLink);
        onTap(view.findViewById(R.id.bookmark_menu_delete), listener::onDelete);
    }
}
