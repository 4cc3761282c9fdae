/*
 * Base for a toolbar: it keeps the account handler and lets subclasses hook their SDK's account
 * events in doRegisterAccountEvent. Changes are forwarded to that handler's onAccountChange.
 */
package com.galvolin.engine.manager;

import android.app.Activity;

import com.galvolin.event.handler.AccountEventHandler;
import com.galvolin.event.handler.HandlerNotifier;

public abstract class AbstractToolBarManager {

	private AccountEventHandler accountEventHandler;

	public void registerAccountEvent(Activity activity, AccountEventHandler handler) {
		// Stored before the hook runs, so a change reported during registration already reaches
		// it.
		accountEventHandler = handler;
		doRegisterAccountEvent();
	}

	/** Hook for a proxy to listen to its SDK's account events. */
	protected void doRegisterAccountEvent() {
	}

	protected void notifyAccountChange() {
		HandlerNotifier.accountChange(accountEventHandler);
	}

	public abstract void show();

	public abstract void hide();

	public abstract void release();
}
