/*
 * Stand-in for the push service's client (not served by a registry here): it only keeps whether
 * it was initialised.
 */
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {

	private static boolean initialised = false;

	public static void setDebugMode(boolean debug) {
	}

	public static void init(Context context) {
		initialised = true;
		System.out.println("JPushInterface (stand-in) initialised");
	}

	public static boolean isInitialised() {
		return initialised;
	}

	public static void onPause(Context context) {
	}

	public static void onResume(Context context) {
	}
}
