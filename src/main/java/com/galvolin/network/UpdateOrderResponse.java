/*
 * Routes an update-order reply to its request: success on ret 0, otherwise failure with the code
 * and message.
 */
package com.galvolin.network;

public class UpdateOrderResponse extends Response {

	private final UpdateOrderRequest request;

	public UpdateOrderResponse(UpdateOrderRequest request) {
		this.request = request;
	}

	@Override
	public void onResponse(Result result) {
		if (result.ret == 0) {
			request.onUpdateOrderSuccess();
		} else {
			request.onUpdateOrderFailed(result.ret, result.getMessage());
		}
	}
}
