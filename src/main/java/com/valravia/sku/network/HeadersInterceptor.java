/*
 * Rebuilds each outgoing request with fixed Accept and User-Agent headers and passes that copy
 * down OkHttp's chain, so later interceptors and the server see both.
 */
package com.valravia.sku.network;

import com.valravia.sku.BuildConfig;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Adds the headers every request to the servers carries.
 */
public final class HeadersInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        // header() replaces an existing value rather than adding a second one.
        Request request = chain.request().newBuilder()
                .header("Accept", "application/json")
                .header("User-Agent", BuildConfig.APPLICATION_ID + "/" + BuildConfig.VERSION_NAME)
                .build();
        return chain.proceed(request);
    }
}
