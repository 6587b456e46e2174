/*
 * Three constant TV picture formats with no fields or behaviour.
 */
package com.evlazo.fokuson.mediaplayer;

public enum FoMediaPlayerTVFormat {
    LETTERBOX,
    CENTER_CUT_OUT,
    STRETCHED
}
