package com.galvolin.event.exevent;

/**
 * Empty marker posted when the platform's onActivityResume is called.
 */
public class ActivityResumeEvent {
}
