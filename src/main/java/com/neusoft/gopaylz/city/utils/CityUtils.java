package com.neusoft.gopaylz.city.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.neusoft.gopaylz.city.data.AreaEntity;

/**
 * The selected city, kept in SharedPreferences. Its id is the numeric area code (Liuzhou, 450200, by default).
 */
public class CityUtils {

    public static final String DEFAULT_CITY_ID = "450200";
    private static final String PREFS = "city";

    public static void saveCity(Context context, AreaEntity area) {
        prefs(context).edit().putString("code", area.getCode()).apply();
    }

    public static String getCityId(Context context) {
        return prefs(context).getString("code", DEFAULT_CITY_ID);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
