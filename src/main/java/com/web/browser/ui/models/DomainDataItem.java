/*
 * Plain holder for one domain row. The constructor copies all seven values as given and validates
 * none of them, so the meanings of type, displayableType and imageId are kept only by the code
 * that builds these items.
 */
package com.web.browser.ui.models;

/**
 * A row of browsing_history_domains: a visited domain (type 0) or a default top site (type 1).
 * displayableType 1 marks a tile the user removed from the speed dial; imageId points into the
 * images table, -1 or 0 when there is none.
 */
public class DomainDataItem {
    public long id;
    public String domain;
    public String url;
    /**
     * Stored as given; this class neither updates nor bounds it.
     */
    public int frequency;
    public int type;
    public int displayableType;
    public long imageId;

    public DomainDataItem(long id, String domain, String url, int frequency, int type, int displayableType, long imageId) {
        this.id = id;
        this.domain = domain;
        this.url = url;
        this.frequency = frequency;
        this.type = type;
        this.displayableType = displayableType;
        this.imageId = imageId;
    }
}
