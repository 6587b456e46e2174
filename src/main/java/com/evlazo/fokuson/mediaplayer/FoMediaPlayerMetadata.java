package com.evlazo.fokuson.mediaplayer;

/**
 * The kind of metadata passed to FoMediaPlayer.setMetadata. No player reads it yet, so no kind is
 * defined.
 */
public enum FoMediaPlayerMetadata {
}
