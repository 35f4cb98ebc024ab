/*
 * Holds two public strings set by the constructor; neither is checked for null or emptiness.
 */
package com.web.browser.ui.models;

/**
 * A report reason: the tag put into the mail subject and the description shown under the
 * reason list.
 */
public class ReportReasonItem {
    public String tag;
    public String description;

    public ReportReasonItem(String tag, String description) {
        this.tag = tag;
        this.description = description;
    }
}
