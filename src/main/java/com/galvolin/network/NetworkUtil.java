/*
 * Builds payment server URLs, packs request parameters into a signed, encrypted, Base64 payload,
 * and maps client error codes to user messages.
 */
package com.galvolin.network;

import android.util.Base64;

import com.galvolin.engine.controller.ServerConfig;
import com.galvolin.engine.controller.GalvolinController;
import com.galvolin.utils.Debug;
import com.galvolin.utils.EncryptUtil;
import com.galvolin.utils.GalvolinString;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NetworkUtil {

	public static String getPayBaseUrl() {
		return GalvolinController.useTestServer ? ("http://testpay." + ServerConfig.domain)
				: ("https://server" + GalvolinController.getInstance()
						.getAppId() + ".pay." + ServerConfig.domain);
	}

	/**
	 * The caller's map is changed in place: in test mode it gains testing=1 before encoding.
	 */
	public static String encodeParams(Map<String, String> params) {
        if (ServerConfig.testing||GalvolinController.useTestServer) {
        	params.put("testing", "1");
        }
		String result = null;
		try {
			JSONObject jsonObject = new JSONObject(params);
			Debug.i("params : " + jsonObject.toString());
			String encodedData = URLEncoder.encode(jsonObject.toString(), "UTF-8");
			// The signature is computed over the URL-encoded JSON followed by the app key, so the
			// server must check it against exactly the "data" string sent.
			String paramSign = EncryptUtil.encryptString(encodedData
					+ GalvolinController.getInstance().getAppKey());
			JSONObject send_param_json = new JSONObject();
			try {
				send_param_json.put("sign", paramSign);
				send_param_json.put("data", encodedData);
			} catch (JSONException k) {
			}
			byte[] encrypted = EncryptUtil.nativeAES(send_param_json.toString());
			// Base64.DEFAULT inserts line breaks into long output. The method returns null only if
			// UTF-8 is reported unsupported.
			result = new String(Base64.encode(encrypted, Base64.DEFAULT), "UTF-8");
		} catch (UnsupportedEncodingException u) {
			Debug.e(u);
		}
		return result;
	}

	/**
	 * The codes match those set by UrlConnectionClient: -1 for no network, 2 for a timeout, 5 for
	 * I/O or protocol errors. Any other code is appended, so 4 gives the unknown-error text plus "
	 * : 4".
	 */
	public static String getCommonErrorMessage(int errorCode) {
		String message;
		switch (errorCode) {
		case -1:
			message = GalvolinString.network_not_available;
			break;
		case 2:
			message = GalvolinString.network_timed_out;
			break;
		case 5:
			message = GalvolinString.network_unknown_error;
			break;
		default:
			message = GalvolinString.network_unknown_error + " : " + errorCode;
		}
		return message;
	}

}
