/*
 * Builds Retrofit services against API_BASE_URL. The field is read again on every call, so tests
 * that reassign it get services aimed at their own server.
 */
package com.King.packs.service;

import android.os.Handler;
import android.os.Looper;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ServiceGenerator {
    /**
     * The sticker server; the activities' paths (generate-schema/..., uploadpack/...) resolve against it.
     */
    public static String API_BASE_URL = "https://stickersjson.org/";

    /**
     * Retrofit rejects a base URL whose path doesn't end in a slash, so any value given to
     * API_BASE_URL needs one.
     */
    static Retrofit.Builder builder() {
        // Callbacks run on the main thread, as Retrofit does by itself on a device.
        return new Retrofit.Builder()
                .baseUrl(API_BASE_URL)
                .callbackExecutor(command -> new Handler(Looper.getMainLooper()).post(command));
    }

    public static <S> S createService(Class<S> serviceClass) {
        return builder().addConverterFactory(GsonConverterFactory.create()).build().create(serviceClass);
    }
}
