/*
 * Handles the switch-user button on the auto-login dialog: it stops the pending token login,
 * closes the dialog and starts a user switch.
 */
package com.galvolin.engine.manager;

import android.app.Dialog;
import android.view.View;

import com.galvolin.network.BaseTokenLoginRequest;

class SwitchUserClickListener implements View.OnClickListener {

	private final Dialog dialog;
	private final BaseTokenLoginRequest request;

	final UserAutoLoginTask owner;
	
	SwitchUserClickListener(UserAutoLoginTask owner,
			BaseTokenLoginRequest request, Dialog dialog) {
		this.owner = owner;
		this.request = request;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		// Setting the interrupted flag first means the delayed thread will not connect, and a
		// request already sent will not deliver its result.
		request.interrupt();
		if (dialog.isShowing()) {
			dialog.dismiss();
		}
		
		// The switch starts only after the old request is flagged and the dialog is gone, so a
		// late token-login result cannot replace it.
		owner.userManager.doSwitchUser();

	}

}
