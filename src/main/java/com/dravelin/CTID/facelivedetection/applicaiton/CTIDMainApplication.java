/*
 * Application subclass that, at process start, stores the application context, itself, its
 * resources and the audio service in static fields, then initializes the SDK with the application
 * context.
 */
package com.dravelin.CTID.facelivedetection.applicaiton;

import android.app.Application;
import android.content.Context;
import android.content.res.Resources;
import android.media.AudioManager;

import com.dravelin.CTID.facelivedetection.sdk.SdkInitializer;

public class CTIDMainApplication extends Application {

	/**
	 * These statics are assigned only in onCreate, so they stay null until the Application has
	 * been created.
	 */
	private static Context appContext;
	private static Resources resources;
	private static AudioManager audioManager;
	private static CTIDMainApplication instance;


	@Override
	public void onCreate() {
		super.onCreate();
		appContext = getApplicationContext();
		
		instance = this;

		resources = appContext.getResources();

		audioManager = (AudioManager) appContext.getSystemService(Context.AUDIO_SERVICE);

		//初始化sdk
		SdkInitializer.init(appContext);
	}
}
