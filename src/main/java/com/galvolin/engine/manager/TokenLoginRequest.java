/*
 * A token login request tied to the auto-login dialog. Finishing the request closes that dialog.
 * Success is reported to the controller, and failure falls back to the user manager's normal
 * login.
 */
package com.galvolin.engine.manager;

import android.app.Dialog;

import com.galvolin.engine.controller.GalvolinController;
import com.galvolin.network.BaseTokenLoginRequest;

class TokenLoginRequest extends BaseTokenLoginRequest {

	private final Dialog loadingDialog;
	final UserAutoLoginTask owner;

	TokenLoginRequest(UserAutoLoginTask owner,
			String userId, String accessToken, Dialog loadingDialog) {
		super(userId, accessToken);
		this.owner = owner;
		this.loadingDialog = loadingDialog;
	}

	@Override
	protected void markFinished() {
		// The base bookkeeping runs first, so the flags are set before the dialog is dismissed;
		// the isShowing check avoids dismissing it twice.
		super.markFinished();
		if (loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}

	@Override
	protected void onTokenLoginSuccess(String user_id, String user_name,
			String access_token, String tp_name, String tp_user_id) {
		GalvolinController.getInstance().notifyTokenLoginSuccess(user_id,
				user_name, access_token, tp_name, tp_user_id);
	}

	@Override
	protected void onTokenLoginFailed(int errorCode, String message) {
		// The error code and message are ignored; any failure simply opens the regular login flow.
		owner.userManager.doLogin();
	}
}
