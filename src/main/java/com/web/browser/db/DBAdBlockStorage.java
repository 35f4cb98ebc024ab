/*
 * Contract for ad-block domain storage, where each call returns an rx Observable: insert, update
 * by domain, remove by domain and rule, list all, and clear.
 */
package com.web.browser.db;

import com.web.browser.db.models.AdBlockDomainItem;

import java.util.List;

import rx.Observable;

public interface DBAdBlockStorage {

    Observable<Long> insertDomain(AdBlockDomainItem item);

    Observable<Integer> updateDomain(AdBlockDomainItem item);

    Observable<Integer> removeDomain(String domain, int rule);

    Observable<List<AdBlockDomainItem>> getDomains();

    Observable<Integer> clearDomains();
}
