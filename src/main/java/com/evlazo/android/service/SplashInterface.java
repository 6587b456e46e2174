package com.evlazo.android.service;

/**
 * Implemented by a splash screen: the host tells it that the start-up work is done.
 */
public interface SplashInterface {
    void finishSplash();
}
