/*
 * Login callbacks; success carries the User that was just made active.
 */
package com.galvolin.event.handler;

import com.galvolin.entity.User;

public abstract class UserLoginHandler {
	protected abstract void onLoginSuccess(User user);

	protected abstract void onLoginFailed();

	protected abstract void onUserCancel();
}
