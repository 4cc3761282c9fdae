/*
 * Base for payment managers. requestPay checks for a logged-in user and hands the request to the
 * subclass's doPay. The result comes back through notifyPaySuccess or notifyPayFailed to the
 * handler saved by the latest requestPay.
 */
package com.galvolin.engine.manager;

import android.app.Activity;

import com.galvolin.engine.controller.GalvolinController;
import com.galvolin.event.PaymentEvent;
import com.galvolin.event.handler.HandlerNotifier;
import com.galvolin.event.handler.PaymentHandler;
import com.galvolin.manager.PaymentManager;

public abstract class AbstractPaymentManager implements PaymentManager {

	private Activity activity;
	private PaymentHandler handler;

	@Override
	public void requestPay(Activity activity, PaymentRequest request, PaymentHandler handler) {
		// Saved before the check so subclasses can reach them later; a new requestPay replaces
		// both, so results of an earlier payment go to the new handler.
		this.activity = activity;
		this.handler = handler;
		// With no active user, doPay is not called and the handler gets onUserTokenUnavailable.
		if (GalvolinController.getInstance().getUserSession().getActiveUser() == null) {
			HandlerNotifier.userTokenUnavailable(handler);
		} else {
			doPay(request);
		}
	}

	protected abstract void doPay(PaymentRequest request);

	public abstract void notifyActivityPayResult(int status, String order_id, String final_money);

	protected Activity getActivityContext() {
		return activity;
	}

	protected void notifyPaySuccess(String orderId, String productId) {
		HandlerNotifier.paymentSuccess(handler, new PaymentEvent(orderId));
	}

	protected void notifyPayFailed() {
		HandlerNotifier.paymentFailed(handler);
	}
}
