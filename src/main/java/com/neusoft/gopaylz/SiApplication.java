/*
 * Sets up the app once per process on top of the face SDK's application start.
 */
package com.neusoft.gopaylz;

import android.content.Context;

import com.dravelin.CTID.facelivedetection.applicaiton.CTIDMainApplication;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.pingan.ai.request.biap.Biap;
import com.pingan.ai.request.biap.common.ApiConstants;

/**
 * The app's application class: the face SDK's start (CTIDMainApplication) plus the app's one-time setup.
 */
public class SiApplication extends CTIDMainApplication {

    private static Context context;

    @Override
    public void onCreate() {
        // Called first, so the parent's setup runs before the app's own.
        super.onCreate();
        // Stored for getContext, which returns null until onCreate has run.
        context = getApplicationContext();
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).build();
        // Images are cached in memory and on disk and loaded on at most three threads.
        ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(context)
                .defaultDisplayImageOptions(options).threadPoolSize(3).build());
        // The system property biap.baseUrl, when set, replaces the URL_PRODUCT constant.
        Biap.getInstance().setConfig(System.getProperty("biap.baseUrl", ApiConstants.URL_PRODUCT));
    }

    /** The application context for static helpers (LoginModel, ...). */
    public static Context getContext() {
        return context;
    }
}
