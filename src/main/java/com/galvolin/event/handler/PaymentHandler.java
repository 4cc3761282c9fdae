/*
 * Payment callbacks. HandlerNotifier calls onPaymentSuccess, onPaymentFailed and
 * onUserTokenUnavailable, the last when requestPay finds no logged-in user.
 */
package com.galvolin.event.handler;

import com.galvolin.event.PaymentEvent;

public abstract class PaymentHandler {
	protected abstract void onPaymentSuccess(PaymentEvent event);

	protected abstract void onPaymentFailed();

	protected abstract void onPaymentProcessing();

	protected abstract void onUserCancel();

	protected abstract void onServerError();

	protected abstract void onUserTokenUnavailable();
}
