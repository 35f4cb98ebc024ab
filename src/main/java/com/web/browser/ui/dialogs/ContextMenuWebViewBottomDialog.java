/*
 * Builds the long-press menu for a page element from the link, image address and title the page
 * reports. The constructor settles which address counts as the link and which as the image.
 * onCreate then shows a header plus only the entries valid for them, and every entry closes the
 * menu and forwards its address to the listener.
 */
package com.web.browser.ui.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.web.browser.ui.widgets.ContentType;

import iron.web.jalepano.browser.R;

/**
 * Menu of a long press on a link or an image of a page. The link entries are shown when there is
 * a link, the image entries when there is an image; each entry dismisses the menu and calls the
 * listener.
 */
public class ContextMenuWebViewBottomDialog extends BaseBottomDialog {

    public interface ContextMenuWebViewBottomListener {
        void onOpenInAnotherApp(String url);

        void onShare(String url);

        void onOpen(String url);

        void onOpenInNewTab(long tabId, String url);

        void onCopyLink(String url);

        void onCopyImageLink(String url);

        void onSaveImage(String url, ContentType type);
    }

    private final String imageUrl;
    private final String title;
    private final String url;
    private final long tabId;
    private final ContentType contentType;
    private final ContextMenuWebViewBottomListener listener;

    /**
     * @param imageUrl    the image's source, or null for a link
     * @param title       the title of the link or image, may be null
     * @param url         the link, or the image itself when imageUrl is null and the type is an image
     * @param tabId       the tab the menu was opened from, parent of a tab opened from here
     */
    public ContextMenuWebViewBottomDialog(@NonNull Context context, String imageUrl, String title, String url,
                                          long tabId, ContentType contentType, ContextMenuWebViewBottomListener listener) {
        super(context);
        // Examples: imageUrl "a.png" keeps both addresses; an empty imageUrl with type OTHER is a
        // plain link, so imageUrl becomes null; an empty imageUrl with any other type takes url as
        // the image and leaves no link.
        this.imageUrl = !TextUtils.isEmpty(imageUrl) ? imageUrl : (contentType != ContentType.OTHER ? url : null);
        this.title = title;
        // A long-pressed image without a link has no link entries.
        this.url = !TextUtils.isEmpty(imageUrl) || contentType == ContentType.OTHER ? url : null;
        this.tabId = tabId;
        this.contentType = contentType;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = setContent(R.layout.context_menu_web_view_bottom_sheet);

        TextView header = (TextView) view.findViewById(R.id.context_menu_url);
        // The header prefers the link and falls back to the image address, which covers the
        // bare-image case.
        header.setText(!TextUtils.isEmpty(url) ? url : imageUrl);
        TextView subHeader = (TextView) view.findViewById(R.id.context_menu_title);
        subHeader.setText(title);
        // Without a title the subtitle row is removed rather than shown empty.
        subHeader.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);

        // All five link entries share this flag, so they appear and disappear together.
        boolean hasLink = !TextUtils.isEmpty(url);
        bindItem(view, R.id.context_menu_open, hasLink, () -> listener.onOpen(url));
        bindItem(view, R.id.context_menu_open_new_tab, hasLink, () -> listener.onOpenInNewTab(tabId, url));
        bindItem(view, R.id.context_menu_open_another_app, hasLink, () -> listener.onOpenInAnotherApp(url));
        bindItem(view, R.id.context_menu_share, hasLink, () -> listener.onShare(url));
        bindItem(view, R.id.context_menu_copy_link, hasLink, () -> listener.onCopyLink(url));

        boolean hasImage = !TextUtils.isEmpty(imageUrl);
        // Copying the address is hidden for IMAGE_BASE64 content, while saving the image stays
        // available.
        bindItem(view, R.id.context_menu_copy_image_link, hasImage && contentType != ContentType.IMAGE_BASE64,
                () -> listener.onCopyImageLink(imageUrl));
        bindItem(view, R.id.context_menu_save_image, hasImage, () -> listener.onSaveImage(imageUrl, contentType));
    }

    /**
     * Hidden items still get a tap handler; only their GONE visibility keeps them from being
     * tapped.
     */
    private void bindItem(View root, int id, boolean visible, final Runnable action) {
        View item = root.findViewById(id);
        item.setVisibility(visible ? View.VISIBLE : View.GONE);
        onTap(item, action);
    }
}
