/*
 * Suggestions come back as a Call that the caller runs itself, and the other requests are
 * Observables. fetchUPConfiguration yields a String and takes a callback that is given Headers.
 */
package com.web.browser.network;

import com.web.browser.network.models.SuggestionResult;

import okhttp3.Headers;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;

import rx.Observable;
import rx.functions.Action1;

/**
 * Requests to the config server and to full URLs (ApiServiceImpl).
 */
public interface ApiService {
    Call<SuggestionResult> fetchSuggestions(String text);

    Observable<String> fetchUPConfiguration(String url, Action1<Headers> handleHeaders);

    Observable<Response<ResponseBody>> downloadFile(String url);

    Observable<Response<ResponseBody>> reportInstall(String url);
}
