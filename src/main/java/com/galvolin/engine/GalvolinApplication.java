/*
 * Creates one WandouGamesApi per process when the application starts and hands it out statically;
 * reading it before onCreate gives null.
 */
package com.galvolin.engine;

import android.app.Application;

import com.wandoujia.mariosdk.plugin.api.api.WandouGamesApi;

public class GalvolinApplication extends Application {

	private static WandouGamesApi wandouGamesApi;

	@Override
	public void onCreate() {
		super.onCreate();
		wandouGamesApi = new WandouGamesApi();
	}

	public static WandouGamesApi getWandouGamesApi() {
		return wandouGamesApi;
	}
}
