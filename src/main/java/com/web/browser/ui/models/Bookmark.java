/*
 * Plain mutable holder. The three-argument constructor delegates with id -1; the four-argument one
 * takes an id that already exists.
 */
package com.web.browser.ui.models;

/**
 * A saved page. The id is -1 until the bookmark is stored.
 */
public class Bookmark {
    public long id;
    public String name;
    public String url;
    /**
     * Kept exactly as given; nothing here checks or converts it.
     */
    public long createTime;

    public Bookmark(String name, String url, long createTime) {
        this(-1L, name, url, createTime);
    }

    public Bookmark(long id, String name, String url, long createTime) {
        this.id = id;
        this.name = name;
        this.url = url;
        this.createTime = createTime;
    }
}
