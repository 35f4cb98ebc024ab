/*
 * Contract for the provider list read from the remote config, the provider searches currently go
 * to, building a search url from a query, and a stored count of successful searches.
 */
package com.web.browser.managers;

import com.web.browser.network.models.RemoteConfig;
import com.web.browser.network.models.SearchProviderItem;

import java.util.List;

/**
 * The search providers of the remote config and the one searches go to.
 */
public interface SearchManager {
    void updateFromConfig(RemoteConfig config);

    List<SearchProviderItem> getSearchProviders();

    SearchProviderItem getCurrentSearchProvider();

    void setSearchProvider(String id);

    String getSearchUrl(String query);

    boolean isPrimarySearch();

    void onSearchSucceeded();

    int getSearchCount();
}
