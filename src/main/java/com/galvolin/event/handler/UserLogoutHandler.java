/*
 * Logout callbacks; success carries the user who was logged in.
 */
package com.galvolin.event.handler;

import com.galvolin.entity.User;

public abstract class UserLogoutHandler {
	protected abstract void onLogoutSuccess(User user);

	protected abstract void onUserNotLogin();
}
