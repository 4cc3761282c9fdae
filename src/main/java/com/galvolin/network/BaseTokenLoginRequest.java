/*
 * A progress-dialog request to the logintoken endpoint, carrying the user id, token and app id.
 * Its response calls one of the two abstract methods.
 */
package com.galvolin.network;

import com.galvolin.engine.controller.GalvolinController;
import com.galvolin.utils.GalvolinString;

/** Logs a user in again with the token the pay server gave at the last login. */
public abstract class BaseTokenLoginRequest extends GalvolinRequest {

	public BaseTokenLoginRequest(String userId, String accessToken) {
		setRequestAddress(NetworkUtil.getPayBaseUrl() + "/api/usercenter/logintoken");
		addParam("user_id", userId);
		addParam("access_token", accessToken);
		addParam("app_id", GalvolinController.getInstance().getAppId());
		loadingMessage = GalvolinString.network_loading_login;
		setResponse(new Response() {
			@Override
			public void onResponse(Result result) {
				// On ret 0 the fields come from result.field, which gives "" for a missing field;
				// any other code passes on the code and the server's or common message.
				if (result.ret == 0) {
					onTokenLoginSuccess(result.field("user_id"), result.field("user_name"),
							result.field("access_token"), result.field("tp_name"),
							result.field("tp_user_id"));
				} else {
					onTokenLoginFailed(result.ret, result.getMessage());
				}
			}
		});
	}

	protected abstract void onTokenLoginSuccess(String user_id, String user_name,
			String access_token, String tp_name, String tp_user_id);

	protected abstract void onTokenLoginFailed(int errorCode, String message);
}
