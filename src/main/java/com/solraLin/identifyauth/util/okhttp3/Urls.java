package com.solraLin.identifyauth.util.okhttp3;

public class Urls {
    public final static String AuthUrl = "http://203.0.113.10:15001/";
    public final static String getAuthTimestamp = AuthUrl+"sauth/v1/getTimestamp";
    public final static String identityAuth = AuthUrl+"sauth/v1/identityAuth";

}
