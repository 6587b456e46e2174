package com.evlazo.fokuson.widgetportal.model;

/**
 * An advertising session reported by a player with its details (FoMediaPlayerCallback.onAdSession).
 * No player in this app runs ads.
 */
public class AdSession {
}
