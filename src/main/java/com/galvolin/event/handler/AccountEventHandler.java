/*
 * Callbacks for account events; AbstractToolBarManager drives onAccountChange through
 * HandlerNotifier.
 */
package com.galvolin.event.handler;

public abstract class AccountEventHandler {
	protected abstract void onAccountLogin();

	protected abstract void onAccountLogout();

	protected abstract void onAccountChange();
}
