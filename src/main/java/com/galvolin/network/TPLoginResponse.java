/*
 * Routes a third-party login reply to its request: ret 0 passes the user fields to onLoginSuccess,
 * and any other code passes the message to onLoginFailed.
 */
package com.galvolin.network;

public class TPLoginResponse extends Response {

	private final TPLoginRequest request;

	public TPLoginResponse(TPLoginRequest request) {
		this.request = request;
	}

	@Override
	public void onResponse(Result result) {
		if (result.ret == 0) {
			request.onLoginSuccess(result.field("user_id"), result.field("user_name"),
					result.field("access_token"), result.field("tp_name"),
					result.field("tp_user_id"));
		} else {
			request.onLoginFailed(result.getMessage());
		}
	}
}
