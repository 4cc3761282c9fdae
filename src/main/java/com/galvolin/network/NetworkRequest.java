/*
 * Holds one HTTP request: its address, method (POST by default), parameter map, attached Response,
 * and three volatile state flags. connect() hands the request to the controller's client. The
 * flags are volatile because the UI thread sets them and worker threads read them, and interrupted
 * is read directly by the client while sending.
 */
package com.galvolin.network;

import com.galvolin.engine.controller.GalvolinController;

import java.util.HashMap;
import java.util.Map;

public class NetworkRequest {
	protected String requestMethod;
	protected Map<String, String> paramMap;
	protected volatile boolean interrupted = false;
	protected volatile boolean finished = false;
	protected volatile boolean processing = false;
	protected String requestAddress;
	protected Response response;
	public NetworkRequest() {
		paramMap = new HashMap<String, String>();
		requestMethod = "POST";
	}

	protected void markFinished() {
		processing = false;
		finished = true;
	}

	/**
	 * Returns this so calls can be chained; a repeated key replaces the earlier value.
	 */
	public NetworkRequest addParam(String param, String value) {
		paramMap.put(param, value);
		return this;
	}

	protected void markProcessing() {
		processing = true;
	}

	public void connect() {
		GalvolinController.getInstance().getClient().submit(this);
	}

	public Map<String, String> getParamMap() {
		return paramMap;
	}

	public String getRequestAddress() {
		return requestAddress;
	}

	public String getRequestMethod() {
		return requestMethod;
	}

	public Response getResponse() {
		return response;
	}

	public void interrupt() {
		interrupted = true;
	}

	public boolean isFinished() {
		return finished;
	}

	public boolean isInterrupted() {
		return interrupted;
	}

	public boolean isProcessing() {
		return processing;
	}

	/**
	 * Only the flags are cleared; the parameters, address and response stay, so the same request
	 * can be submitted again.
	 */
	public void reset() {
		interrupted = false;
		finished = false;
		processing = false;
	}

	public NetworkRequest setRequestAddress(String requestAddress) {
		this.requestAddress = requestAddress;
		return this;
	}

	public NetworkRequest setRequestMethod(String requestMethod) {
		this.requestMethod = requestMethod;
		return this;
	}

	public NetworkRequest setResponse(Response response) {
		this.response = response;
		return this;
	}

}
