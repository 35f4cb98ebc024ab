/*
 * Builds the network chain as singletons, each provider taking the result of the one before. Gson
 * and the given OkHttpClient feed a Retrofit that has an RxJava call adapter and a Gson converter.
 * Retrofit creates the ApiRestInterface, and ApiServiceImpl wraps that interface as the ApiService
 * the app uses.
 */
package com.web.browser.di.modules;

import com.google.gson.Gson;
import com.web.browser.App;
import com.web.browser.network.ApiRestInterface;
import com.web.browser.network.ApiService;
import com.web.browser.network.ApiServiceImpl;

import iron.web.jalepano.browser.R;

import javax.inject.Singleton;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Module providing the server api
 */
public class ApiModule {

    @Singleton
    public Gson provideGson() {
        return new Gson();
    }

    /**
     * The base URL is the api_base_url setting; the config and file requests pass full URLs.
     */
    @Singleton
    public Retrofit provideRetrofitUpdate(OkHttpClient okHttpClient, Gson gson) {
        // The base URL is read from resources when the Retrofit is built, and Retrofit rejects a
        // base URL that does not end in "/".
        return new Retrofit.Builder()
                .baseUrl(App.getInstance().getString(R.string.api_base_url))
                .client(okHttpClient)
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build();
    }

    @Singleton
    public ApiRestInterface provideUpdateService(Retrofit retrofit) {
        // Retrofit makes the interface's implementation from its annotated methods; the RxJava
        // adapter lets those methods return Observables.
        return retrofit.create(ApiRestInterface.class);
    }

    @Singleton
    public ApiService provideApiService(ApiRestInterface apiRestInterface) {
        return new ApiServiceImpl(apiRestInterface);
    }
}
