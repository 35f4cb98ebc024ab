/*
 * Rebuilds the provider list from the remote config at construction and on every updateFromConfig
 * call, then picks the current provider through a three-step fallback. The other methods only read
 * that state or change the current provider. getSearchUrl and isPrimarySearch dereference
 * currentProvider without a check; they rely on updateFromConfig always assigning a non-null item,
 * falling back to an empty placeholder. The search count is not kept in this object but read from
 * and written to Preferences on every call.
 */
package com.web.browser.managers;

import android.text.TextUtils;

import com.web.browser.network.models.RemoteConfig;
import com.web.browser.network.models.SearchProviderItem;
import com.web.browser.utils.UrlUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Providers come from the config's settings/searchProviders array (id, name, url with "%s" for
 * the query). The current one is the provider chosen in the settings, else the config's
 * settings/searchProviderId, else the first. A search is primary while it goes to the config's
 * provider.
 */
public class SearchManagerImpl implements SearchManager {
    /**
     * Source of the provider id chosen in the settings, and holder of the total search count.
     */
    private Preferences preferences;

    /**
     * Cleared and refilled in place by updateFromConfig, so a list obtained earlier from
     * getSearchProviders sees the new contents.
     */
    private final List<SearchProviderItem> searchProviders = new ArrayList<>();
    private SearchProviderItem currentProvider;
    /**
     * The config's default provider id. It is kept separately so isPrimarySearch can still compare
     * against it after the user picks another provider.
     */
    private String primaryProviderId;

    public SearchManagerImpl(Preferences preferences, SessionManager sessionManager) {
        this.preferences = preferences;
        // Runs the full selection here, so currentProvider is set before any other method can be
        // called.
        updateFromConfig(sessionManager.getRemoteConfig());
    }

    @Override
    public final void updateFromConfig(RemoteConfig config) {
        searchProviders.clear();
        // getInt gives the length of the providers array, -1 when there is none
        int count = config.getInt("settings/searchProviders");
        // With count -1 or 0 the loop body never runs and the list stays empty; with count 3,
        // indexes 0, 1 and 2 are read.
        for (int i = 0; i < count; i++) {
            String id = config.getString(String.format("settings/searchProviders/%s/id", i), "");
            String url = config.getString(String.format("settings/searchProviders/%s/url", i), "");
            // An entry without id or url is skipped, so list positions can differ from config
            // indexes. A missing name falls back to the id.
            if (!TextUtils.isEmpty(id) && !TextUtils.isEmpty(url)) {
                String name = config.getString(String.format("settings/searchProviders/%s/name", i), id);
                // Config providers are built with loaded true; SuggestionManager asks for remote
                // suggestions only while the current provider has that flag.
                searchProviders.add(new SearchProviderItem(id, name, url, true));
            }
        }
        primaryProviderId = config.getString("settings/searchProviderId", "");

        // The saved choice wins. An id that is no longer in the list falls through to the config
        // default, and then to the first entry.
        SearchProviderItem provider = findProvider(preferences.getSearchProvider());
        if (provider == null) {
            provider = findProvider(primaryProviderId);
        }
        if (provider == null) {
            // With no providers, a placeholder with empty fields and loaded false is used, so
            // currentProvider is never null.
            provider = searchProviders.isEmpty()
                    ? new SearchProviderItem("", "", "", false) : searchProviders.get(0);
        }
        currentProvider = provider;
        Logger.debug("Search providers: " + searchProviders.size() + ", current: " + currentProvider.id, "SEARCH");
    }

    /**
     * Linear scan for an exact id match. It returns null for an empty id or no match, which the
     * caller treats as "try the next choice".
     */
    private SearchProviderItem findProvider(String id) {
        if (!TextUtils.isEmpty(id)) {
            for (SearchProviderItem item : searchProviders) {
                if (TextUtils.equals(item.id, id)) {
                    return item;
                }
            }
        }
        return null;
    }

    @Override
    public final List<SearchProviderItem> getSearchProviders() {
        // The live internal list, not a copy; a later updateFromConfig changes it under the
        // caller.
        return searchProviders;
    }

    @Override
    public final SearchProviderItem getCurrentSearchProvider() {
        return currentProvider;
    }

    /**
     * The settings screen stores the chosen id itself; an unknown id keeps the current provider.
     */
    @Override
    public final void setSearchProvider(String id) {
        SearchProviderItem provider = findProvider(id);
        if (provider != null) {
            currentProvider = provider;
            Logger.info("Search provider is changed to: " + id, "SEARCH");
        }
    }

    /**
     * "" when there is no provider.
     */
    @Override
    public final String getSearchUrl(String query) {
        // Every "%s" in the url template is replaced by the encoded query. A template without "%s"
        // is returned unchanged, whatever the query.
        return currentProvider.url.replace("%s", UrlUtils.urlEncode(query));
    }

    @Override
    public final boolean isPrimarySearch() {
        // Also true when both ids are empty, that is, when the placeholder is current and the
        // config names no default.
        return TextUtils.equals(currentProvider.id, primaryProviderId);
    }

    @Override
    public final void onSearchSucceeded() {
        // Read-increment-write on Preferences; getSearchCount reads the same value back.
        preferences.setTotalSearchCount(preferences.getTotalSearchCount() + 1);
    }

    @Override
    public final int getSearchCount() {
        return preferences.getTotalSearchCount();
    }
}
