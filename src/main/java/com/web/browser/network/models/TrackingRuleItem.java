/*
 * Plain holder whose six String fields are copied from the constructor arguments in the same
 * order. Because all six are Strings, swapped arguments still compile without error.
 */
package com.web.browser.network.models;

/**
 * A rule of the config's tracking/rules, matched against the install referrer.
 */
public class TrackingRuleItem {
    public String id;
    public String encoding;
    public String referrerToken;
    public String postBackUrl;
    public String analyticsKey;
    public String afltKey;

    public TrackingRuleItem(String id, String encoding, String referrerToken, String postBackUrl,
                            String analyticsKey, String afltKey) {
        this.id = id;
        this.encoding = encoding;
        this.referrerToken = referrerToken;
        this.postBackUrl = postBackUrl;
        this.analyticsKey = analyticsKey;
        this.afltKey = afltKey;
    }
}
