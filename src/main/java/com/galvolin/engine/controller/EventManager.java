/*
 * Dispatches by reflection. For each registered handler, post scans the methods declared on the
 * handler's own class and calls each one whose @Handle class accepts the event, on the posting
 * thread. A handler's exception is logged and the loop goes on.
 */
package com.galvolin.engine.controller;

import com.galvolin.event.Handle;
import com.galvolin.event.handler.EventHandler;
import com.galvolin.utils.Debug;

import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Hands each posted event to the registered handlers' @Handle methods for its class. */
public class EventManager {

	/**
	 * Copy-on-write, so a handler can be registered while post iterates; registering the same
	 * object twice makes it receive each event twice.
	 */
	private final List<EventHandler> handlers = new CopyOnWriteArrayList<EventHandler>();

	public void registerEventHandler(EventHandler handler) {
		handlers.add(handler);
	}

	public void post(Object event) {
		for (EventHandler handler : handlers) {
			// getDeclaredMethods leaves out inherited methods, so @Handle methods in a handler's
			// superclass are not called.
			for (Method method : handler.getClass().getDeclaredMethods()) {
				Handle handle = method.getAnnotation(Handle.class);
				// isInstance also matches subclasses, so @Handle(Object.class) receives every
				// event.
				if (handle != null && handle.value().isInstance(event)) {
					try {
						method.setAccessible(true);
						method.invoke(handler, event);
					} catch (Exception e) {
						Debug.e(e);
					}
				}
			}
		}
	}
}
