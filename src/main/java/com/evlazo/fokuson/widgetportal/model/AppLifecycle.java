package com.evlazo.fokuson.widgetportal.model;

/**
 * The application's lifecycle state as reported to the portal (toString() is sent to JS): the states
 * of the host activity's lifecycle, UNDEFINED before the first.
 */
public enum AppLifecycle {
    UNDEFINED, CREATED, STARTED, RESUMED, PAUSED, STOPPED, DESTROYED
}
