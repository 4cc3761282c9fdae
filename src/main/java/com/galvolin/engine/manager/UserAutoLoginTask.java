/*
 * Tries a silent login from the cached user id and token, and asks for a normal login when either
 * is empty. Otherwise it shows a non-cancelable loading dialog with the user's name and a switch
 * button. It then builds a TokenLoginRequest bound to that dialog and starts a
 * DelayedConnectThread, which sends the request after one second. Because run() creates and shows
 * a Dialog, it has to run on the UI thread.
 */
package com.galvolin.engine.manager;

import android.app.Dialog;
import android.widget.TextView;

import com.galvolin.engine.controller.GalvolinController;
import com.galvolin.network.BaseTokenLoginRequest;
import com.galvolin.utils.R;
import com.galvolin.utils.VerifyUtil;

class UserAutoLoginTask implements Runnable {

	final AbstractUserManager userManager;

	UserAutoLoginTask(AbstractUserManager um){
		this.userManager = um;
	}
	
	@Override
	public void run() {

		String uid = GalvolinController.getInstance().getUserInfoCache().getUserId();
		String name = GalvolinController.getInstance().getUserInfoCache().getUserName();
		String nickName = GalvolinController.getInstance().getUserInfoCache().getNickName();
		String token = GalvolinController.getInstance().getUserInfoCache().getToken();
		
		// Both the id and the token are needed for a token login; when either is empty, nothing is
		// shown and the ordinary login takes over.
		if ((!VerifyUtil.notEmpty(uid)) || (!VerifyUtil.notEmpty(token))){
			userManager.doLogin();
			return;
		}

		final Dialog loadingDialog = new Dialog(GalvolinController
				.getInstance().getActiveContext(), R.style.tivic_fullscreen_transparent_dialog);
		final BaseTokenLoginRequest request = new TokenLoginRequest(this,uid, token, loadingDialog);
		// The request's own progress dialog is turned off because the custom loading dialog built
		// here takes its place.
		request.enableProgressDialog(false);
		loadingDialog.setContentView(R.layout.tivic_login_loading);
		// The label falls back from user name to nickname to the guest string; with an empty name
		// and nickname "Kai", the dialog shows "Kai".
		if ((!name.isEmpty())&&(!"".equals(name))) {
			((TextView) loadingDialog
					.findViewById(R.id.tivic_loginloading_user_name))
					.setText(name);
		}else if ((!nickName.isEmpty())&&(!"".equals(nickName))) {
			((TextView) loadingDialog
					.findViewById(R.id.tivic_loginloading_user_name))
					.setText(nickName);
		}else {
			((TextView) loadingDialog
					.findViewById(R.id.tivic_loginloading_user_name))
					.setText(R.string.tivic_user_guest);
		}
		loadingDialog.findViewById(R.id.tivic_loginloading_switch_btn)
				.setOnClickListener(new SwitchUserClickListener(this,request, loadingDialog));
		// Because the dialog is not cancelable, only the switch button or the request finishing
		// can close it.
		loadingDialog.setCancelable(false);
		loadingDialog.show();

		// The request is started only after the dialog is visible, so the dialog can always show
		// its switch button before the request is sent.
		new DelayedConnectThread(this,request).start();
	}

}
