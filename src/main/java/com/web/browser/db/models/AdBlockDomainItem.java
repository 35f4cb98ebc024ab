/*
 * Plain holder for one adblock_domains row, built by AdBlockDBHelper.getDomains and turned back
 * into a row by domainToValues.
 */
package com.web.browser.db.models;

/**
 * A per-site ad-block rule stored in adblock_domains: 1 white list, 2 black list, 3 both.
 */
public class AdBlockDomainItem {
    public String domain;
    public long time;
    public int rule;

    /**
     * Argument order is domain, time, rule.
     */
    public AdBlockDomainItem(String domain, long time, int rule) {
        this.domain = domain;
        this.time = time;
        this.rule = rule;
    }
}
