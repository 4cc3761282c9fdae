/*
 * Base for user managers. requestLogin stores the handler in the shared session, then picks an
 * automatic token login when the cache holds a user id and token, and otherwise the subclass's
 * doLogin. requestLogout goes on to doLogout only when a user is logged in. Game role data is sent
 * to the pay server under the active user, with no dialog and only a log line for the result.
 */
package com.galvolin.engine.manager;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.galvolin.engine.controller.GalvolinController;
import com.galvolin.engine.controller.UserInfoCache;
import com.galvolin.entity.User;
import com.galvolin.event.handler.HandlerNotifier;
import com.galvolin.event.handler.UserLoginHandler;
import com.galvolin.event.handler.UserLogoutHandler;
import com.galvolin.manager.UserManager;
import com.galvolin.network.GalvolinRequest;
import com.galvolin.network.NetworkUtil;
import com.galvolin.network.Response;
import com.galvolin.utils.Debug;
import com.galvolin.utils.VerifyUtil;

public abstract class AbstractUserManager implements UserManager {

	@Override
	public void requestLogin(Activity activity, UserLoginHandler handler) {
		// Stored first, so whichever path runs, automatic or subclass login, reaches the handler
		// later through the session.
		GalvolinController.getInstance().getUserSession().setLoginHandler(handler);
		UserInfoCache cache = GalvolinController.getInstance().getUserInfoCache();
		// Both the id and the token must pass VerifyUtil.notEmpty; if either fails, the subclass
		// login runs instead.
		if (VerifyUtil.notEmpty(cache.getUserId()) && VerifyUtil.notEmpty(cache.getToken())) {
			requestAutoLogin();
		} else {
			doLogin();
		}
	}

	/** Logs the cached user in again, behind a loading dialog shown on the UI thread. */
	protected void requestAutoLogin() {
		// Posting to the main looper lets requestLogin be called from any thread.
		new Handler(Looper.getMainLooper()).post(new UserAutoLoginTask(this));
	}

	protected abstract void doLogin();

	protected abstract void doGetInfo();

	protected abstract void doLogout();

	protected abstract void doSwitchUser();

	protected void notifyLoginFailed() {
		HandlerNotifier.loginFailed(GalvolinController.getInstance().getUserSession()
				.getLoginHandler());
	}

	@Override
	public void requestLogout(UserLogoutHandler handler) {
		// With no user, the handler gets onUserNotLogin and is not stored.
		if (GalvolinController.getInstance().getUserSession().getActiveUser() == null) {
			HandlerNotifier.userNotLogin(handler);
		} else {
			GalvolinController.getInstance().getUserSession().setLogoutHandler(handler);
			doLogout();
		}
	}

	@Override
	public void bindGameUserInfo(GameUserInfo info) {
		sendGameUserInfo("/api/usercenter/bind_game_user", info);
	}

	@Override
	public void updateGameUserInfo(GameUserInfo info) {
		sendGameUserInfo("/api/usercenter/update_game_user", info);
	}

	private void sendGameUserInfo(String path, GameUserInfo info) {
		GalvolinController controller = GalvolinController.getInstance();
		User user = controller.getUserSession().getActiveUser();
		GalvolinRequest request = new GalvolinRequest();
		// With the dialog off, markProcessing and markFinished skip the UI thread entirely.
		request.enableProgressDialog(false);
		request.setRequestAddress(NetworkUtil.getPayBaseUrl() + path);
		// Without a logged-in user the server gets "-1"; the level int becomes text, so 12 is sent
		// as "12" and an unset level as "0".
		request.addParam("user_id", (user == null) ? "-1" : user.getUserId())
				.addParam("app_id", controller.getAppId())
				.addParam("game_user_id", info.getUserId())
				.addParam("game_username", info.getUsername())
				.addParam("server_id", info.getServerId())
				.addParam("server_name", info.getServerName())
				.addParam("level", String.valueOf(info.getUserLevel()));
		request.setResponse(new Response() {
			@Override
			public void onResponse(Result result) {
				// ret 0 logs "saved", and other codes log the server's message or the common one;
				// the caller is not told either way.
				Debug.i("GameUserInfo", result.ret == 0 ? "saved" : result.getMessage());
			}
		});
		request.connect();
	}
}
