/*
 * Same setup as FirmwareRetrofitProxy but against the server base URL from BuildConfig. It is one
 * lazily built, lock-guarded Retrofit instance with Gson bodies and RxJava 2 call adapters, from
 * which createService produces API implementations.
 */
package com.valravia.sku.network;

import com.valravia.sku.BuildConfig;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public final class RetrofitProxy {
    private static final String BASE_URL = BuildConfig.BASE_SERVER_URL;
    private OkHttpClient okHttpClient;
    private Retrofit retrofit;
    private static RetrofitProxy instance;

    public static RetrofitProxy getInstance() {
        synchronized (RetrofitProxy.class) {
            if (instance == null) {
                synchronized (RetrofitProxy.class) {
                    if (instance == null) {
                        instance = new RetrofitProxy();
                    }
                }
            }
            return instance;
        }
    }

    private RetrofitProxy() {
        okHttpClient = new OkHttpClient.Builder()
                .writeTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .connectTimeout(10, TimeUnit.SECONDS)
                .addInterceptor(new HeadersInterceptor())
                .build();

        retrofit = new Retrofit.Builder()
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .client(okHttpClient)
                .baseUrl(BASE_URL)
                .build();
    }

    /**
     * Each call asks Retrofit for a new implementation of the interface, but all of them share
     * this one OkHttpClient, with its timeouts and its interceptor.
     */
    public <T> T createService(Class<T> serviceClass) {
        return retrofit.create(serviceClass);
    }
}
