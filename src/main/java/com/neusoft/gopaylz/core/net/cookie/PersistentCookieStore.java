/*
 * An OkHttp CookieJar backed by a private SharedPreferences file, with one entry per domain and
 * name holding the cookie's text. saveFromResponse writes or deletes entries. loadForRequest
 * reparses each entry whose domain fits the request host and keeps those that still match and have
 * not expired. All three methods synchronize on the instance.
 */
package com.neusoft.gopaylz.core.net.cookie;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

/**
 * Cookie jar kept in SharedPreferences: sends the stored cookies that match a request and keeps the ones that
 * come back, so the session survives between adapters and app starts.
 */
public class PersistentCookieStore implements CookieJar {

    private static final String PREFS = "CookiePrefsFile";

    private final SharedPreferences prefs;

    public PersistentCookieStore(Context context) {
        // The application context keeps the store from holding on to an Activity.
        prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    @Override
    public synchronized void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
        SharedPreferences.Editor editor = prefs.edit();
        for (Cookie cookie : cookies) {
            // The key is domain|name, so a later cookie with the same domain and name replaces the
            // earlier one; the path is not part of the key.
            String key = cookie.domain() + "|" + cookie.name();
            // An already expired cookie deletes its entry, which is how a server clears a cookie.
            if (cookie.expiresAt() < System.currentTimeMillis()) {
                editor.remove(key);
            } else {
                editor.putString(key, cookie.toString());
            }
        }
        editor.apply();
    }

    @Override
    public synchronized List<Cookie> loadForRequest(HttpUrl url) {
        List<Cookie> result = new ArrayList<>();
        String host = url.host();
        for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
            // The text before '|' is the domain: host "m.b.c" matches a stored "m.b.c" or "b.c",
            // but not "x.b.c".
            String domain = entry.getKey().substring(0, entry.getKey().indexOf('|'));
            if (!host.equals(domain) && !host.endsWith("." + domain)) {
                continue;
            }
            // Reparsing against url applies OkHttp's own checks. A null result, a path or scheme
            // mismatch, or an expiry passed since saving drops the cookie.
            Cookie cookie = Cookie.parse(url, String.valueOf(entry.getValue()));
            if (cookie != null && cookie.matches(url) && cookie.expiresAt() >= System.currentTimeMillis()) {
                result.add(cookie);
            }
        }
        return result;
    }

    /** Forgets every cookie (logout). */
    public synchronized void removeAll() {
        // Clears every entry in the cookie file, so the next request carries no cookies.
        prefs.edit().clear().apply();
    }
}
