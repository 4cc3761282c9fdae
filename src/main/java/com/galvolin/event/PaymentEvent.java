package com.galvolin.event;

public class PaymentEvent {
	private final String orderId;
	private final String productId;

	public PaymentEvent(String orderId, String productId) {
		this.orderId = orderId;
		this.productId = productId;
	}

	public String getOrderId() {
		return orderId;
	}

	public String getProductId() {
		return productId;
	}
}
