/*
 * Empty marker posted when the platform's onActivityPause is called.
 */
package com.galvolin.event.exevent;

public class ActivityPauseEvent {
}
