/*
 * Receives the exit dialog's choice: onExit for yes, onCancel for no.
 */
package com.galvolin.event.handler;

public abstract class ExitHandler {
	protected abstract void onExit();

	protected abstract void onCancel();
}
