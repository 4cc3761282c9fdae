/*
 * Builds the create_order request from the active user, the app settings, the install's udid and
 * the game's PaymentRequest. The response goes to onCreateOrderSuccess with the order id and fee
 * data, or to onCreateOrderFailed with the code and message.
 */
package com.galvolin.network;

import com.galvolin.engine.controller.GalvolinController;
import com.galvolin.entity.User;
import com.galvolin.manager.PaymentManager;
import com.galvolin.utils.GalvolinString;

import org.json.JSONObject;

/** Asks the pay server for an order for the active user's payment. */
public abstract class CreateOrderRequest extends GalvolinRequest {

	public CreateOrderRequest(String tpName, PaymentManager.PaymentRequest request) {
		setRequestAddress(NetworkUtil.getPayBaseUrl() + "/api/pay/create_order");
		GalvolinController controller = GalvolinController.getInstance();
		User user = controller.getUserSession().getActiveUser();
		addParam("tp_name", tpName);
		// With no logged-in user the order carries "-1" and an empty token; AbstractPaymentManager
		// reaches doPay only with a user set.
		addParam("user_id", (user == null) ? "-1" : user.getUserId());
		addParam("access_token", (user == null) ? "" : user.getToken());
		addParam("app_id", controller.getAppId());
		addParam("channel_id", controller.getChannelId());
		addParam("udid", controller.getSystemInfo().udid);
		addParam("product_id", request.getProductId());
		addParam("product_name", request.getProductName());
		addParam("product_description", request.getProductDescription());
		addParam("amount", String.valueOf(request.getAmount()));
		addParam("server_id", request.getServerId());
		addParam("game_user_id", request.getGameUserId());
		addParam("game_extra", request.getGameExtra());
		addParam("game_username", request.getGameUsername());
		loadingMessage = GalvolinString.network_loading_pay;
		setResponse(new Response() {
			@Override
			public void onResponse(Result result) {
				if (result.ret == 0) {
					// fee_data is read with optJSONObject, so a missing or non-object value gives
					// null.
					onCreateOrderSuccess(result.field("order_id"),
							result.data.optJSONObject("fee_data"));
				} else {
					onCreateOrderFailed(result.ret, result.getMessage());
				}
			}
		});
	}

	protected abstract void onCreateOrderSuccess(String orderId, JSONObject feeData);

	protected abstract void onCreateOrderFailed(int errorType, String message);
}
