/*
 * Fetches URLs over HTTP through one OkHttp client per instance, either asynchronously through a
 * two-argument callback or synchronously as bytes or UTF-8 text. downloadString goes through
 * downloadBytes, which closes the response and turns a non-2xx status into an IOException. The
 * asynchronous path hands the open response to the caller without checking its status.
 */
package com.altero.pugpigbolt.net;

import android.content.Context;

import androidx.annotation.NonNull;

import com.altero.pugpigbolt.util.IRunnableWith2;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * HTTP downloads through one shared OkHttp client.
 */
public class Downloader {

    /**
     * Kept for the instance's life so every call shares the client's connection pool.
     */
    private final OkHttpClient client = new OkHttpClient();

    public Downloader(Context context) {
    }

    /**
     * Calls back on OkHttp's background thread with (response, null) or (null, exception). The
     * caller closes the response.
     */
    public void download(String url, IRunnableWith2<Response, Exception> callback) {
        Request request;
        try {
            // A malformed URL makes the builder throw IllegalArgumentException, which is reported
            // through the callback on the caller's own thread rather than OkHttp's.
            request = new Request.Builder().url(url).build();
        } catch (IllegalArgumentException e) {
            callback.run(null, e);
            return;
        }
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                callback.run(null, e);
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) {
                // A 404 or 500 arrives here as a response, not as an exception.
                callback.run(response, null);
            }
        });
    }

    /** Synchronous, for background threads. A status other than 2xx throws. */
    public byte[] downloadBytes(String url) throws IOException {
        // execute blocks until the body starts arriving, and try-with-resources closes the
        // response even when the status check throws.
        try (Response response = client.newCall(new Request.Builder().url(url).build()).execute()) {
            if (!response.isSuccessful()) throw new IOException("HTTP " + response.code() + " for " + url);
            return response.body().bytes();
        }
    }

    public String downloadString(String url) throws IOException {
        // Decodes as UTF-8 whatever charset the server declares.
        return new String(downloadBytes(url), StandardCharsets.UTF_8);
    }
}
