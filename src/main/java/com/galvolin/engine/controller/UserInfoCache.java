/*
 * Persists the last login in the "galvolin_user" preferences, so requestLogin can try a token
 * login on the next start.
 */
package com.galvolin.engine.controller;

import android.content.Context;
import android.content.SharedPreferences;

/** The last logged-in user, kept across starts; empty strings when unset. */
public class UserInfoCache {

	private final SharedPreferences preferences;

	UserInfoCache(Context context) {
		preferences = context.getSharedPreferences("galvolin_user", Context.MODE_PRIVATE);
	}

	public String getUserId() {
		return preferences.getString("user_id", "");
	}

	public String getUserName() {
		return preferences.getString("user_name", "");
	}

	public String getNickName() {
		return preferences.getString("nick_name", "");
	}

	public String getToken() {
		return preferences.getString("token", "");
	}

	/**
	 * The three keys go in one editor and are applied together; apply writes to disk in the
	 * background, while reads see the new values at once.
	 */
	void save(String userId, String userName, String token) {
		preferences.edit().putString("user_id", userId).putString("user_name", userName)
				.putString("token", token).apply();
	}
}
