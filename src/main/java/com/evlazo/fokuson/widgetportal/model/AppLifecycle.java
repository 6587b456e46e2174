package com.evlazo.fokuson.widgetportal.model;

/**
 * The application's lifecycle state as reported to the portal (toString() is sent to JS).
 */
public enum AppLifecycle {
    UNDEFINED
}
