/*
 * Empty marker posted to the event manager when the platform is released.
 */
package com.galvolin.event;

public class PlatformReleaseEvent {
}
