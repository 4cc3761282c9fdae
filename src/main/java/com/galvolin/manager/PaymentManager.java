/*
 * The payment entry point a game calls, with the order details in a PaymentRequest. The request is
 * a plain mutable bean: unset strings stay null, and an unset amount is 0.
 */
package com.galvolin.manager;

import android.app.Activity;

import com.galvolin.event.handler.PaymentHandler;

public interface PaymentManager {

	void requestPay(Activity activity, PaymentRequest request, PaymentHandler handler);

	class PaymentRequest {
		private String productId;
		private String productName;
		private String productDescription;
		/**
		 * A float; CreateOrderRequest sends it with String.valueOf, so 6 goes out as "6.0" and
		 * 0.1f as "0.1".
		 */
		private float amount;
		private String serverId;
		private String gameUserId;
		/**
		 * Passed to the pay server unchanged as game_extra.
		 */
		private String gameExtra;
		private String gameUsername;

		public String getProductId() {
			return productId;
		}

		public void setProductId(String productId) {
			this.productId = productId;
		}

		public String getProductName() {
			return productName;
		}

		public void setProductName(String productName) {
			this.productName = productName;
		}

		public String getProductDescription() {
			return productDescription;
		}

		public void setProductDescription(String productDescription) {
			this.productDescription = productDescription;
		}

		public float getAmount() {
			return amount;
		}

		public void setAmount(float amount) {
			this.amount = amount;
		}

		public String getServerId() {
			return serverId;
		}

		public void setServerId(String serverId) {
			this.serverId = serverId;
		}

		public String getGameUserId() {
			return gameUserId;
		}

		public void setGameUserId(String gameUserId) {
			this.gameUserId = gameUserId;
		}

		public String getGameExtra() {
			return gameExtra;
		}

		public void setGameExtra(String gameExtra) {
			this.gameExtra = gameExtra;
		}

		public String getGameUsername() {
			return gameUsername;
		}

		public void setGameUsername(String gameUsername) {
			this.gameUsername = gameUsername;
		}
	}
}
