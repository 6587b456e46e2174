package com.evlazo.android.service;

/**
 * The app's FoAnalytics: the base implementation's MINT sessions and no-op events.
 */
public class AnalyticsImpl extends AbstractAnalyticsBaseImpl {
}
