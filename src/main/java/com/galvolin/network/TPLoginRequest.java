/*
 * A server request that exchanges a third-party login token for an engine user. Subclasses supply
 * the success and failure callbacks, and the server's answer goes to the TPLoginResponse attached
 * here.
 */
package com.galvolin.network;

import com.galvolin.engine.controller.GalvolinController;
import com.galvolin.utils.GalvolinString;

import java.util.Map;

import org.json.JSONObject;

public abstract class TPLoginRequest extends GalvolinRequest {

	public TPLoginRequest(String tp_name, String access_token,
			Map<String, String> extra_data) {
		// The base URL is read once at construction, so a later switch to the test server does not
		// affect this request.
		this.setRequestAddress(NetworkUtil.getPayBaseUrl() + "/api/usercenter/logintp");
			addParam("tp_name", tp_name);
			addParam("app_id", GalvolinController.getInstance().getAppId());
			addParam("lang", GalvolinController.getInstance().getAppLanguage());
			addParam("access_token", access_token);
			if (extra_data != null) {
				// With null extra_data, no extra_data parameter is sent at all.
				addParam("extra_data", new JSONObject(extra_data).toString());
			}
			addParam("channel_id", GalvolinController.getInstance()
					.getChannelId());
			addParam("udid", GalvolinController.getInstance().getSystemInfo().udid);
		loadingMessage = GalvolinString.network_loading_login;
		setResponse(new TPLoginResponse(this));
	}

	protected abstract void onLoginSuccess(String user_id, String user_name,
			String access_token, String tp_name, String tp_user_id);

	protected abstract void onLoginFailed(String msg);

}
