package com.evlazo.android.service;

/**
 * Implemented by the activity that shows the splash: called once the splash has finished.
 */
public interface OnSplashFragmentCallback {
    void onSplashFinished();
}
