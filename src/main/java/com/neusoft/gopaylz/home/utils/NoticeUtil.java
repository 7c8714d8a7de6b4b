/*
 * Reads and writes one string in the private "notice" preferences: the day the daily notice was
 * last shown.
 */
package com.neusoft.gopaylz.home.utils;

import android.content.Context;

/**
 * The day (yyyyMMdd) the once-a-day notice was last shown.
 */
public class NoticeUtil {

    private static final String PREFS = "notice";

    public static String getLastNotice(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString("lastNotice", "");
    }

    public static void saveLastNotice(Context context, String date) {
        // apply writes in the background, but a read right afterwards already sees the new value.
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString("lastNotice", date).apply();
    }
}
