/*
 * Plain holder for a top site, with all fields public.
 */
package com.web.browser.network.models;

import com.web.browser.utils.UrlUtils;

/**
 * A default top site from the top-sites file. domain is the url's host without "www.".
 */
public class TopSiteItem {
    public String id;
    public String title;
    public String url;
    public String domain;
    public int monetized;
    public String imageUri;

    public TopSiteItem(String id, String title, String url, int monetized, String imageUri) {
        this.id = id;
        this.title = title;
        this.url = url;
        // domain is computed once here from url, so reassigning url later leaves domain stale.
        this.domain = UrlUtils.getHost(url);
        this.monetized = monetized;
        this.imageUri = imageUri;
    }
}
