/*
 * A process-wide controller, built eagerly and filled by init from a run config. Each init makes a
 * new event manager, user session and user info cache, which drops registered handlers and the
 * logged-in user. The network client is kept from earlier calls. The managers and requests read
 * settings and shared state through the getters, and the getters that read config fail with a
 * NullPointerException before init.
 */
package com.galvolin.engine.controller;

import android.content.Context;
import android.content.SharedPreferences;

import com.galvolin.engine.GalvolinRunConfig;
import com.galvolin.entity.User;
import com.galvolin.event.handler.HandlerNotifier;
import com.galvolin.network.NetworkClient;

import java.util.Locale;
import java.util.UUID;

public class GalvolinController {

	public static boolean useTestServer = false;

	private static final GalvolinController instance = new GalvolinController();

	private GalvolinRunConfig config;
	private SystemInfo systemInfo;
	private NetworkClient client;
	private EventManager eventManager;
	private UserSession userSession;
	private UserInfoCache userInfoCache;

	public static GalvolinController getInstance() {
		return instance;
	}

	/** Sets the controller up for a new start of the platform. */
	public void init(GalvolinRunConfig config) {
		this.config = config;
		Context context = getContext();
		systemInfo = new SystemInfo(context);
		eventManager = new EventManager();
		userSession = new UserSession();
		userInfoCache = new UserInfoCache(context);
		if (client == null) {
			client = NetworkClient.createClient();
		}
	}

	public Context getContext() {
		// The application context outlives the activity, so preferences use it; getActiveContext
		// gives the activity itself, for UI such as dialogs.
		return config.getContext().getApplicationContext();
	}

	public Context getActiveContext() {
		return config.getContext();
	}

	public String getAppId() {
		return config.getAppId();
	}

	public String getAppKey() {
		return config.getAppKey();
	}

	public String getAppLanguage() {
		return Locale.getDefault().getLanguage();
	}

	public String getChannelId() {
		return config.getChannel();
	}

	public SystemInfo getSystemInfo() {
		return systemInfo;
	}

	public NetworkClient getClient() {
		return client;
	}

	public EventManager getEventManager() {
		return eventManager;
	}

	public UserSession getUserSession() {
		return userSession;
	}

	public UserInfoCache getUserInfoCache() {
		return userInfoCache;
	}

	/**
	 * The user is set active and cached before the login handler hears of it, so the handler can
	 * already read both.
	 */
	public void notifyTokenLoginSuccess(String user_id, String user_name, String access_token,
			String tp_name, String tp_user_id) {
		User user = new User(user_id, access_token);
		userSession.setActiveUser(user);
		userInfoCache.save(user_id, user_name, access_token);
		HandlerNotifier.loginSuccess(userSession.getLoginHandler(), user);
	}

	public static class SystemInfo {
		/** An id made once for this install. */
		public final String udid;

		/**
		 * The first run stores a random UUID under "udid" and later runs read it back, so the id
		 * lasts until the app's data is cleared.
		 */
		SystemInfo(Context context) {
			SharedPreferences preferences = context.getSharedPreferences("galvolin_system",
					Context.MODE_PRIVATE);
			String id = preferences.getString("udid", "");
			if (id.isEmpty()) {
				id = UUID.randomUUID().toString();
				preferences.edit().putString("udid", id).apply();
			}
			udid = id;
		}
	}
}
