/*
 * Formats the current time with the caller's SimpleDateFormat pattern in the China locale,
 * creating a new formatter on each call.
 */
package com.neusoft.gopaylz.base.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtil {

    public static String getCurrentDate(String pattern) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date());
    }
}
