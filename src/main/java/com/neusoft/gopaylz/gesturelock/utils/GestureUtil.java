/*
 * Keeps the accounts that have a gesture password as one string set under "history" in the
 * "gesture" shared preferences, which are reached through the application context.
 */
package com.neusoft.gopaylz.gesturelock.utils;

import android.content.SharedPreferences;

import com.neusoft.gopaylz.SiApplication;

import java.util.HashSet;
import java.util.Set;

/**
 * The accounts (id-card numbers or phones) that have set a gesture password.
 */
public class GestureUtil {

    private static final String KEY = "history";

    public static boolean containsInHistory(String account) {
        // A null account is always reported as absent.
        return account != null && prefs().getStringSet(KEY, new HashSet<String>()).contains(account);
    }

    public static void addToHistory(String account) {
        // The set from getStringSet must not be changed in place, so a copy is edited and written
        // back; apply saves it asynchronously.
        Set<String> set = new HashSet<>(prefs().getStringSet(KEY, new HashSet<String>()));
        set.add(account);
        prefs().edit().putStringSet(KEY, set).apply();
    }

    public static void removeFromHistory(String account) {
        Set<String> set = new HashSet<>(prefs().getStringSet(KEY, new HashSet<String>()));
        // It writes only when the account was actually in the set.
        if (set.remove(account)) {
            prefs().edit().putStringSet(KEY, set).apply();
        }
    }

    private static SharedPreferences prefs() {
        return SiApplication.getContext().getSharedPreferences("gesture", 0);
    }
}
