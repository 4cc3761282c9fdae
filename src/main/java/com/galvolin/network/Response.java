package com.galvolin.network;

import org.json.JSONObject;

public abstract class Response {

	public abstract void onResponse(Result result);

	/** The pay server's ret code (0 is success) and its data. */
	public static class Result {
		public final int ret;
		public final JSONObject data;

		public Result(int ret, JSONObject data) {
			this.ret = ret;
			this.data = data;
		}

		public String field(String name) {
			return data == null ? "" : data.optString(name);
		}

		/** The server's message, or the common one for the code. */
		public String getMessage() {
			return (data != null && data.has("msg")) ? data.optString("msg")
					: NetworkUtil.getCommonErrorMessage(ret);
		}
	}
}
