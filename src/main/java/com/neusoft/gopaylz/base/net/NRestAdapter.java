package com.neusoft.gopaylz.base.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.jakewharton.retrofit.Ok3Client;
import com.neusoft.gopaylz.core.net.cookie.PersistentCookieStore;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import retrofit.RestAdapter;
import retrofit.converter.JacksonConverter;

/**
 * Builds a Retrofit 1.9 proxy of a service interface over OkHttp 3. Request bodies are written as JSON; the
 * answers are decoded by {@link NCallback}. With {@link #setCookie} the calls carry and keep the session cookie.
 */
public class NRestAdapter<T> {

    static final ObjectMapper MAPPER = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    private final Context context;
    private final String baseUrl;
    private final Class<T> service;
    private PersistentCookieStore cookieStore;

    public NRestAdapter(Context context, String baseUrl, Class<T> service) {
        this.context = context;
        this.baseUrl = baseUrl;
        this.service = service;
    }

    public NRestAdapter<T> setCookie(PersistentCookieStore cookieStore) {
        this.cookieStore = cookieStore;
        return this;
    }

    /** The service proxy, or null when the device has no network connection. */
    public T create() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return null;
        }
        OkHttpClient.Builder client = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS);
        if (cookieStore != null) {
            client.cookieJar(cookieStore);
        }
        return new RestAdapter.Builder()
                .setEndpoint(baseUrl)
                .setClient(new Ok3Client(client.build()))
                .setConverter(new JacksonConverter(MAPPER))
                .build()
                .create(service);
    }
}
