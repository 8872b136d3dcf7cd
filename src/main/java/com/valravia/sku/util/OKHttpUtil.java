/*
 * Sends a blocking form POST through one OkHttpClient shared by all calls and returns the reply
 * text.
 */
package com.valravia.sku.util;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public final class OKHttpUtil {
    private static final OkHttpClient client = new OkHttpClient();

    private OKHttpUtil() {
    }

    /**
     * Posts the map as a form and returns the response body, or null when the request fails.
     */
    public static String post(String url, HashMap<String, String> params) {
        FormBody.Builder body = new FormBody.Builder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            body.add(entry.getKey(), entry.getValue());
        }
        Request request = new Request.Builder().url(url).post(body.build()).build();
        // execute() blocks the calling thread until the reply arrives, so calls belong off the
        // main thread; the response is closed once its body is read.
        try (Response response = client.newCall(request).execute()) {
            // Error statuses still return their body text.
            return response.body() == null ? null : response.body().string();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
