/*
 * Declares the ad-blocking operations the app calls: turning blocking on and off, checking URLs
 * and hosts, toggling and clearing per-domain rules, and loading the block list from a file with
 * the source it came from.
 */
package com.web.browser.managers;

import java.io.File;

/**
 * Ad blocking: the hosts list and the per-site white and black lists (AdBlockerImp).
 */
public interface AdBlocker {
    void setEnabled(boolean enabled);

    boolean isEnabled();

    boolean shouldBlockUrl(String url);

    boolean isWhiteListed(String url);

    boolean isBlackListed(String url);

    void toggleDomain(String domain);

    void clearDomainRules();

    boolean hasDataSource();

    String getDataSource();

    void loadBlockList(File file, String newDataSource, boolean enableAfterLoad);

    boolean isHostBlocked(String url);
}
