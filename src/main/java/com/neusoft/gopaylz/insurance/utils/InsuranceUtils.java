/*
 * Caches the selected insured person and the account holder as JSON text under two keys of one
 * private preferences file. Reads turn an absent or undecodable value into null, and writes store
 * null when the entity is null or cannot be encoded. DefaultInsuranceAgent reads the previous
 * selection here and writes both keys after each fetch.
 */
package com.neusoft.gopaylz.insurance.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.neusoft.gopaylz.insurance.data.PersonInfoEntity;
import com.neusoft.si.base.core.utils.JsonUtil;

/**
 * 参保人员缓存（SharedPreferences）：当前选中的人员与本人
 */
public class InsuranceUtils {

    private static final String PREFS = "insurance_cache";
    private static final String KEY_SELECTED = "selected";
    private static final String KEY_SELF = "self";

    /**
     * The application context keeps the lookup independent of the calling activity's lifetime.
     */
    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static PersonInfoEntity read(Context context, String key) {
        String json = prefs(context).getString(key, null);
        try {
            return json == null ? null : JsonUtil.decode(json, PersonInfoEntity.class);
        } catch (Exception e) {
            // Stored JSON that no longer decodes as PersonInfoEntity reads as no person rather
            // than failing the caller.
            return null;
        }
    }

    private static void write(Context context, String key, PersonInfoEntity entity) {
        String json = null;
        try {
            // If encoding fails, json stays null, so the key is cleared instead of keeping the
            // older value.
            json = entity == null ? null : JsonUtil.encode(entity);
        } catch (Exception ignored) {
        }
        // commit writes synchronously, so a read right after this call sees the new value.
        prefs(context).edit().putString(key, json).commit();
    }

    public static void clearInsuranceCache(Context context) {
        // Removes both keys at once, and anything else in this file.
        prefs(context).edit().clear().commit();
    }

    /** 选中的人员（默认为本人），无则 null */
    public static PersonInfoEntity getInsurance(Context context) {
        return read(context, KEY_SELECTED);
    }

    public static boolean hasSelectedInsurance(Context context) {
        // A stored value that fails to decode also counts as no selection.
        return getInsurance(context) != null;
    }

    public static void saveInsurance(Context context, PersonInfoEntity entity) {
        write(context, KEY_SELECTED, entity);
    }

    public static PersonInfoEntity getSelf(Context context) {
        return read(context, KEY_SELF);
    }

    public static void saveSelf(Context context, PersonInfoEntity entity) {
        write(context, KEY_SELF, entity);
    }
}
