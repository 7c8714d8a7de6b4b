/*
 * Saves and reads long and String values by key in one private preferences file. It goes through a
 * single lazily created instance that holds no state of its own, and every call needs a Context to
 * open the file.
 */
package com.neusoft.gopaylz.jtcweb.data;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesUtils {
    private static SharedPreferencesUtils sharedPreferencesUtils;

    private SharedPreferencesUtils() {

    }

    private static SharedPreferences getSharedPreferences(Context context){
        return context.getSharedPreferences("com.neusoft.si.base.Time", Context.MODE_PRIVATE);
    }

    public static SharedPreferencesUtils getInstance(){
        if (sharedPreferencesUtils == null){
            sharedPreferencesUtils = new SharedPreferencesUtils();
        }
        return sharedPreferencesUtils;
    }

    public void setValue(Context context, String key, long value){
        SharedPreferences.Editor editor = getSharedPreferences(context).edit();
        editor.putLong(key, value);
        // apply() updates the in-memory copy at once and writes to disk in the background, so a
        // later get in this process already sees the value.
        editor.apply();
    }

    public void setValue(Context context, String key, String value){
        SharedPreferences.Editor editor = getSharedPreferences(context).edit();
        editor.putString(key, value);
        editor.apply();
    }

    /**
     * A missing key returns 0, so a stored 0 cannot be told apart from no value.
     */
    public Long getLongValue(Context context, String key){
        return getSharedPreferences(context).getLong(key, 0);
    }

    /**
     * A missing key returns an empty string, the same as a stored empty string.
     */
    public String getStringValue(Context context, String key){
        return getSharedPreferences(context).getString(key, "");
    }
}
