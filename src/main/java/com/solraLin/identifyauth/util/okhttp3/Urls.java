/*
 * Builds the authentication service's endpoint URLs from a single base address.
 */
package com.solraLin.identifyauth.util.okhttp3;

public class Urls {
    public final static String AuthUrl = "https://203.0.113.10:15001/";

    /** The service's base address: system property identifyauth.baseUrl, else AuthUrl. */
    public static String authUrl() {
        String base = System.getProperty("identifyauth.baseUrl", AuthUrl);
        // Adds a trailing slash when missing, so a base of "x" gives "x/sauth/v1/getTimestamp".
        return base.endsWith("/") ? base : base + "/";
    }

    public static String getAuthTimestamp() {
        return authUrl() + "sauth/v1/getTimestamp";
    }

    public static String identityAuth() {
        return authUrl() + "sauth/v1/identityAuth";
    }
}
