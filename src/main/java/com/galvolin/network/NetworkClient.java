package com.galvolin.network;

/** Sends requests on a worker thread each, marking them processing until they are answered. */
public abstract class NetworkClient {

	public static NetworkClient createClient() {
		return new UrlConnectionClient();
	}

	public void submit(final NetworkRequest request) {
		request.markProcessing();
		new Thread() {
			@Override
			public void run() {
				try {
					onRequestStart(request);
					sendRequest(request);
					onRequestEnd(request);
				} finally {
					request.markFinished();
				}
			}
		}.start();
	}

	protected abstract void onRequestStart(NetworkRequest request);

	protected abstract void sendRequest(NetworkRequest request);

	protected abstract void onRequestEnd(NetworkRequest request);
}
