package com.galvolin.event.handler;

/** An object whose @Handle methods receive the events posted to the event manager. */
public interface EventHandler {
}
