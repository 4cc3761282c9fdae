/*
 * Shared login state: the controller sets the user on a token login, and the managers read it to
 * decide whether pay and logout may go ahead.
 */
package com.galvolin.engine.controller;

import com.galvolin.entity.User;
import com.galvolin.event.handler.HandlerNotifier;
import com.galvolin.event.handler.UserLoginHandler;
import com.galvolin.event.handler.UserLogoutHandler;

/** The logged-in user, and the handlers waiting for the current login and logout. */
public class UserSession {

	/**
	 * volatile, so a user set on one thread is seen by reads on another.
	 */
	private volatile User activeUser = null;
	/**
	 * Kept until replaced, so login results after requestLogin go to the latest handler.
	 */
	private UserLoginHandler loginHandler = null;
	private UserLogoutHandler logoutHandler = null;

	public User getActiveUser() {
		return activeUser;
	}

	void setActiveUser(User user) {
		activeUser = user;
	}

	public UserLoginHandler getLoginHandler() {
		return loginHandler;
	}

	public void setLoginHandler(UserLoginHandler handler) {
		loginHandler = handler;
	}

	public void setLogoutHandler(UserLogoutHandler handler) {
		logoutHandler = handler;
	}

	public void requestLogout() {
		// The user is taken and cleared before the handler runs, so the handler gets the old user
		// while getActiveUser already returns null; with no user, it gets null.
		User user = activeUser;
		activeUser = null;
		HandlerNotifier.logoutSuccess(logoutHandler, user);
	}
}
