package com.neusoft.gopaylz.base.http;

import android.content.Context;

import com.neusoft.gopaylz.R;

/**
 * The app's server addresses: string resources, each overridable by a Java system property.
 */
public class HttpHelper {

    public static final String PROPERTY_BASE_URL = "gopaylz.baseUrl";
    public static final String PROPERTY_CMCL_URL = "gopaylz.cmclUrl";

    /** Base URL of the app's gateway (every NRestAdapter). */
    public static String loadBaseHttpUrl(Context context) {
        return System.getProperty(PROPERTY_BASE_URL, context.getString(R.string.http_base_url));
    }

    /** Host prefix of the H5 pages; callers append the page path. */
    public static String loadCmclHttpUrl(Context context) {
        return System.getProperty(PROPERTY_CMCL_URL, context.getString(R.string.http_cmcl_url));
    }
}
