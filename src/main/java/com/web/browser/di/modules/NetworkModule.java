/*
 * Builds the app's OkHttpClient with fixed timeouts.
 */
package com.web.browser.di.modules;

import java.util.concurrent.TimeUnit;

import javax.inject.Singleton;

import okhttp3.OkHttpClient;

/**
 * Module providing the http client
 */
public class NetworkModule {

    /**
     * One client shared by the whole app; timeouts as the download client's.
     */
    @Singleton
    public OkHttpClient provideOkHttpClient() {
        // Ten seconds to connect and twenty between reads or writes; past that, a request fails
        // with a timeout IOException.
        return new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .writeTimeout(20, TimeUnit.SECONDS)
                .build();
    }
}
