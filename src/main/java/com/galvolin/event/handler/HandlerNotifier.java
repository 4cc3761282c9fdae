/*
 * Sits in the handlers' package, so it can call their protected callbacks, which code in other
 * packages cannot reach directly. The managers, session and platform report their results through
 * it. Each method checks for null and then calls one callback on the calling thread. A handler
 * that touches UI must therefore switch threads itself when the caller is a worker thread.
 */
package com.galvolin.event.handler;

import com.galvolin.entity.User;
import com.galvolin.event.PaymentEvent;

/** The platform's way in to the handlers' protected callbacks. A null handler is told nothing. */
public final class HandlerNotifier {

	public static void loginSuccess(UserLoginHandler handler, User user) {
		if (handler != null) handler.onLoginSuccess(user);
	}

	public static void loginFailed(UserLoginHandler handler) {
		if (handler != null) handler.onLoginFailed();
	}

	public static void logoutSuccess(UserLogoutHandler handler, User user) {
		if (handler != null) handler.onLogoutSuccess(user);
	}

	public static void userNotLogin(UserLogoutHandler handler) {
		if (handler != null) handler.onUserNotLogin();
	}

	public static void paymentSuccess(PaymentHandler handler, PaymentEvent event) {
		if (handler != null) handler.onPaymentSuccess(event);
	}

	public static void paymentFailed(PaymentHandler handler) {
		if (handler != null) handler.onPaymentFailed();
	}

	public static void userTokenUnavailable(PaymentHandler handler) {
		if (handler != null) handler.onUserTokenUnavailable();
	}

	public static void accountChange(AccountEventHandler handler) {
		if (handler != null) handler.onAccountChange();
	}

	public static void exit(ExitHandler handler) {
		if (handler != null) handler.onExit();
	}

	public static void cancel(ExitHandler handler) {
		if (handler != null) handler.onCancel();
	}
}
