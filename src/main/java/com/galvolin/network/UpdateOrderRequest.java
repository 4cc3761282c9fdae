/*
 * A payment request that reports an order's final status to the server. Caller extras go in first,
 * then the fixed user, app, channel and device parameters. The request cannot be cancelled, and
 * its answer goes to an UpdateOrderResponse.
 */
package com.galvolin.network;

import com.galvolin.engine.controller.GalvolinController;
import com.galvolin.entity.User;
import com.galvolin.utils.GalvolinString;

import java.util.Map;

public abstract class UpdateOrderRequest extends GalvolinRequest {
	/**
	 * These values are sent as the decimal "status" parameter; SUCCESS is sent as "3".
	 */
	public static final int SUCCESS = 3;
	public static final int FAILED = 1;
	public static final int CANCEL = 2;

	public UpdateOrderRequest(String sevenga_order_id, int status) {
		this(sevenga_order_id, status, null);
	}

	public UpdateOrderRequest(String sevenga_order_id, int status,
			Map<String, String> extra_params) {
		setRequestAddress(NetworkUtil.getPayBaseUrl() + "/api/pay/update_order");
		addParam("sevenga_order_id", sevenga_order_id);
		addParam("status", status + "");
		if (extra_params!=null) {
			for (Map.Entry<String, String> entry : extra_params.entrySet()) {
				// The extras are added before the fixed parameters, so an extra named user_id,
				// app_id, channel_id or udid is overwritten below.
				addParam(entry.getKey(), entry.getValue());
			}
		}

		// This request is marked non-cancelable, so it stays in effect after an order has been
		// paid or failed.
		cancelable = false;
		User user = GalvolinController.getInstance().getUserSession().getActiveUser();
		// Without an active session user, the server receives user_id "-1".
		addParam("user_id", (user==null)?("-1"):(user.getUserId()));
		addParam("app_id", GalvolinController.getInstance().getAppId());
		addParam("channel_id", GalvolinController.getInstance().getChannelId());
		addParam("udid", GalvolinController.getInstance().getSystemInfo().udid);
		loadingMessage = GalvolinString.network_loading_pay;
		setResponse(new UpdateOrderResponse(this));
	}


	protected abstract void onUpdateOrderSuccess();

	protected abstract void onUpdateOrderFailed(int errorType, String msg);
}
