/*
 * Reads the app's manifest meta-data once, in the constructor, and serves the app id, key and
 * channel from that bundle, along with the activity it was built from. A failed package lookup is
 * turned into an unchecked IllegalStateException.
 */
package com.galvolin.engine;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

/** The activity the platform runs in, and the platform settings from the manifest's meta-data. */
public class GalvolinRunConfig {

	private final Activity context;
	private final Bundle metaData;

	public GalvolinRunConfig(Activity activity) {
		context = activity;
		try {
			metaData = activity.getPackageManager().getApplicationInfo(activity.getPackageName(),
					PackageManager.GET_META_DATA).metaData;
		} catch (PackageManager.NameNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	public Context getContext() {
		return context;
	}

	public String getAppId() {
		// Uses get rather than getString, since Android stores an all-digit meta-data value as an
		// Integer; String.valueOf turns 10023 into "10023" and an absent key into "null".
		return String.valueOf(metaData.get("GALVOLIN_APP_ID"));
	}

	public String getAppKey() {
		return metaData.getString("GALVOLIN_APP_KEY");
	}

	public String getChannel() {
		return metaData.getString("GALVOLIN_CHANNEL");
	}
}
