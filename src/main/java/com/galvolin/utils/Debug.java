/*
 * Thin wrappers over android.util.Log that use the "Galvolin" tag unless a tag is given.
 */
package com.galvolin.utils;

import android.util.Log;

public class Debug {
	private static final String TAG = "Galvolin";

	public static void i(String msg) {
		i(TAG, msg);
	}

	public static void i(String tag, String msg) {
		Log.i(tag, msg);
	}

	public static void w(Throwable t) {
		Log.w(TAG, t);
	}

	public static void e(Throwable t) {
		// Empty message, so the log line shows only the throwable and its stack trace.
		Log.e(TAG, "", t);
	}
}
