/*
 * Carries the order id of a successful payment to the PaymentHandler.
 */
package com.galvolin.event;

public class PaymentEvent {
	private final String orderId;

	public PaymentEvent(String orderId) {
		this.orderId = orderId;
	}

	public String getOrderId() {
		return orderId;
	}
}
