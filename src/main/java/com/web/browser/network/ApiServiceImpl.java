/*
 * Passes calls through to a Retrofit REST interface and returns each call or observable unchanged,
 * apart from fetchUPConfiguration. For each update response, that method hands the headers to the
 * caller's callback, decrypts the body bytes and turns an empty or unreadable result into null.
 * Subscribers therefore need only a null check.
 */
package com.web.browser.network;

import android.text.TextUtils;

import com.web.browser.managers.LogException;
import com.web.browser.managers.Logger;
import com.web.browser.network.models.SuggestionResult;
import com.web.browser.utils.SecureUtils;

import java.io.IOException;

import okhttp3.Headers;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;

import rx.Observable;
import rx.functions.Action1;

public class ApiServiceImpl implements ApiService {
    private ApiRestInterface restApi;

    public ApiServiceImpl(ApiRestInterface restApi) {
        this.restApi = restApi;
    }

    @Override
    public final Call<SuggestionResult> fetchSuggestions(String text) {
        return restApi.getSuggestions(text);
    }

    /**
     * handleHeaders runs before the body is read, so the caller receives the headers even when
     * reading the body fails.
     */
    @Override
    public final Observable<String> fetchUPConfiguration(String url,
                                                        Action1<Headers> handleHeaders) {
        return restApi.getUpdate(url)
                .map(response -> {
                    handleHeaders.call(response.headers());

                    try {
                        // If reading the body throws IOException, the error is logged and the map
                        // emits null.
                        return SecureUtils.decrypt(response.body().bytes());
                    } catch (IOException e) {
                        Logger.error(new LogException("Error convert response to bytes", e),
                                "CONFIGS");
                    }
                    return null;
                })
                .map(s -> TextUtils.isEmpty(s) ? null : s);
    }

    @Override
    public final Observable<Response<ResponseBody>> downloadFile(String url) {
        return restApi.downloadFile(url);
    }

    @Override
    public final Observable<Response<ResponseBody>> reportInstall(String url) {
        return restApi.reportInstall(url);
    }
}
