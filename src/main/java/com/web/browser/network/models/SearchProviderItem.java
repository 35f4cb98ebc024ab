/*
 * Plain holder whose four public fields are set once by the constructor in declaration order but
 * stay reassignable.
 */
package com.web.browser.network.models;

/**
 * A search provider from the config's settings/searchProviders. url holds "%s" where the
 * encoded query goes. loaded is false only for the empty item given when the config has no
 * provider.
 */
public class SearchProviderItem {
    public String id;
    public String name;
    public String url;
    public boolean loaded;

    public SearchProviderItem(String id, String name, String url, boolean loaded) {
        this.id = id;
        this.name = name;
        this.url = url;
        this.loaded = loaded;
    }
}
