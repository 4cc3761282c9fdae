/*
 * Waits one second on its own thread and then starts the token login request, unless the request
 * was marked interrupted during that wait.
 */
package com.galvolin.engine.manager;

import com.galvolin.network.BaseTokenLoginRequest;

class DelayedConnectThread extends Thread {

	final UserAutoLoginTask owner;
	private final BaseTokenLoginRequest request;

	DelayedConnectThread(UserAutoLoginTask owner, BaseTokenLoginRequest request) {
		this.owner = owner;
		this.request = request;
	}

	@Override
	public void run() {

		try {
			// This one-second pause is the window in which the switch-user button can interrupt
			// the request before anything is sent; an InterruptedException only ends the wait
			// early.
			Thread.sleep(1000);
		} catch (InterruptedException e) {
		}
		if (!request.isInterrupted()) {
			request.connect();
		}

	}
}
