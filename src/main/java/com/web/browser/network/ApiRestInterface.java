/*
 * Retrofit turns each method into an HTTP GET. The Observable methods emit the raw Response, so
 * callers check the status and read the body themselves.
 */
package com.web.browser.network;

import com.web.browser.network.models.SuggestionResult;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.http.GET;
import retrofit2.http.Query;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

import rx.Observable;

/**
 * Retrofit calls. Suggestions go to the base URL; the others take a full URL.
 */
public interface ApiRestInterface {
    @GET("suggest")
    Call<SuggestionResult> getSuggestions(@Query("q") String text);

    @GET
    Observable<Response<ResponseBody>> getUpdate(@Url String url);

    @Streaming
    @GET
    Observable<Response<ResponseBody>> downloadFile(@Url String url);

    @GET
    Observable<Response<ResponseBody>> reportInstall(@Url String url);
}
