/*
 * The login, logout and game-role entry points a game calls. GameUserInfo is a plain mutable bean
 * whose fields become the parameters of the bind and update requests.
 */
package com.galvolin.manager;

import android.app.Activity;

import com.galvolin.event.handler.UserLoginHandler;
import com.galvolin.event.handler.UserLogoutHandler;

public interface UserManager {

	void requestLogin(Activity activity, UserLoginHandler handler);

	void requestLogout(UserLogoutHandler handler);

	void bindGameUserInfo(GameUserInfo info);

	void updateGameUserInfo(GameUserInfo info);

	/** The player's role in the game, as the pay server keeps it. */
	class GameUserInfo {
		private String userId;
		private String username;
		private String serverId;
		private String serverName;
		/**
		 * Sent as text with String.valueOf, so 12 becomes "12"; if left unset, it is sent as "0".
		 */
		private int userLevel;

		public String getUserId() {
			return userId;
		}

		public void setUserId(String userId) {
			this.userId = userId;
		}

		public String getUsername() {
			return username;
		}

		public void setUsername(String username) {
			this.username = username;
		}

		public String getServerId() {
			return serverId;
		}

		public void setServerId(String serverId) {
			this.serverId = serverId;
		}

		public String getServerName() {
			return serverName;
		}

		public void setServerName(String serverName) {
			this.serverName = serverName;
		}

		public int getUserLevel() {
			return userLevel;
		}

		public void setUserLevel(int userLevel) {
			this.userLevel = userLevel;
		}
	}
}
