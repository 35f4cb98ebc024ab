/*
 * getSuggestions zips three sources into one list per call: past searches and visited pages from
 * DBStorage, and remote suggestions fetched with a blocking Retrofit call on the io scheduler.
 * Each running Call is recorded in a shared list, so cancelRequests can abort all of them from
 * another thread. A failed or cancelled remote call ends as an empty list rather than an error, so
 * the zip still emits and local results are shown.
 */
package com.web.browser.managers;

import com.web.browser.db.DBStorage;
import com.web.browser.network.ApiService;
import com.web.browser.network.models.SuggestionResult;
import com.web.browser.ui.models.HistoryItem;
import com.web.browser.ui.models.SearchItem;
import com.web.browser.ui.models.SuggestionItem;
import com.web.browser.ui.models.UrlHistoryItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

import rx.Observable;
import rx.exceptions.Exceptions;
import rx.schedulers.Schedulers;

/**
 * Suggestions for the text typed in the address bar: past searches, then the server's search
 * suggestions, then visited pages. Remote suggestions are asked only while a search provider is
 * loaded, since picking one runs a search.
 */
public class SuggestionManager {
    private ApiService apiService;
    private SearchManager searchManager;

    /**
     * Calls currently executing. They are added and removed on io threads and cancelled from the
     * caller's thread, so every access synchronizes on this list.
     */
    private final List<Call<SuggestionResult>> requests = new ArrayList<>();

    public SuggestionManager(ApiService apiService, SearchManager searchManager) {
        this.apiService = apiService;
        this.searchManager = searchManager;
    }

    /**
     * Emits one merged list; an item equal to an earlier one (same text) is left out.
     */
    public final Observable<List<SearchItem>> getSuggestions(String text, DBStorage storage,
                                                             boolean withSearchHistory,
                                                             boolean withRemoteSuggestions) {
        // A disabled source is replaced by a single empty list, so the three-way zip still gets
        // one value from each source and can emit.
        Observable<List<HistoryItem>> pastSearches = withSearchHistory
                ? storage.searchHistory(text) : Observable.just(Collections.<HistoryItem>emptyList());
        Observable<List<SuggestionItem>> remote = withRemoteSuggestions
                ? getRemoteSuggestions(text) : Observable.just(Collections.<SuggestionItem>emptyList());

        // zip emits once all three sources have emitted. The order of the addNew calls sets both
        // the display order and which copy survives: a remote suggestion with the same text as a
        // past search is dropped, and the past search keeps its place.
        return Observable.zip(pastSearches, remote, storage.getUrlHistory(text),
                (searches, suggestions, pages) -> {
                    List<SearchItem> items = new ArrayList<>();
                    addNew(items, searches);
                    addNew(items, suggestions);
                    addNew(items, pages);
                    return items;
                });
    }

    private static void addNew(List<SearchItem> items, List<? extends SearchItem> newItems) {
        if (newItems != null) {
            for (SearchItem item : newItems) {
                // contains compares with SearchItem.equals and scans the whole list for each new
                // item.
                if (!items.contains(item)) {
                    items.add(item);
                }
            }
        }
    }

    /**
     * A failed or cancelled request gives an empty list.
     */
    private Observable<List<SuggestionItem>> getRemoteSuggestions(String text) {
        // The placeholder provider, used when the config has none, has loaded false, so no request
        // is made then.
        if (!searchManager.getCurrentSearchProvider().loaded) {
            return Observable.just(Collections.<SuggestionItem>emptyList());
        }
        // fromCallable defers creating the Call until subscription, so every subscription sends
        // its own request.
        return Observable.fromCallable(() -> {
            Call<SuggestionResult> call = apiService.fetchSuggestions(text);
            // Registered before execute, so a cancelRequests during the blocking call can reach
            // it.
            synchronized (requests) {
                requests.add(call);
            }
            try {
                Response<SuggestionResult> response = call.execute();
                List<SuggestionItem> items = new ArrayList<>();
                // A non-2xx response, or a response with a missing body or list, gives an empty
                // list rather than an error.
                if (response.isSuccessful() && response.body() != null && response.body().suggestions != null) {
                    for (String suggestion : response.body().suggestions) {
                        items.add(new SuggestionItem(suggestion));
                    }
                }
                return items;
            } catch (Exception e) {
                // Checked exceptions, including the one thrown when the call is cancelled, are
                // wrapped so they reach onErrorReturn below.
                throw Exceptions.propagate(e);
            } finally {
                // Removed in finally, so the list holds only calls still running, whether they
                // finished, failed or were cancelled.
                synchronized (requests) {
                    requests.remove(call);
                }
            }
        })
                .subscribeOn(Schedulers.io())
                .onErrorReturn(error -> {
                    // Reached for any failure of the callable, including cancellation, which is
                    // why a cancelled request also yields an empty list.
                    Logger.warn("Suggestions request failed: " + error.getMessage(), "SEARCH");
                    return Collections.<SuggestionItem>emptyList();
                });
    }

    /**
     * Each tracked call is cancelled and the list emptied. The io threads then fail inside
     * execute, and the remove in their finally block finds nothing.
     */
    public final void cancelRequests() {
        synchronized (requests) {
            for (Call<SuggestionResult> call : requests) {
                call.cancel();
            }
            requests.clear();
        }
    }
}
