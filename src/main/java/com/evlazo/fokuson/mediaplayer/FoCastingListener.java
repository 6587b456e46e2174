package com.evlazo.fokuson.mediaplayer;

/**
 * Registered with FoCastingController.registerCastingStateListener to hear of casting changes.
 */
public interface FoCastingListener {
}
