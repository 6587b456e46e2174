/*
 * Holds two portal capability flags, both false on a new instance until set from the portal's
 * JSON.
 */
package com.evlazo.android.fokusonlibrary.model;

/**
 * Capabilities that the portal page announces (set from its JSON).
 */
public class WidgetPortalProperties {

    private boolean nativeBackEventSupport;
    /**
     * Changed only by its setter and independent of nativeBackEventSupport.
     */
    private boolean typeDetailHlsPlayer;

    public boolean isNativeBackEventSupport() {
        return nativeBackEventSupport;
    }

    public void setNativeBackEventSupport(boolean nativeBackEventSupport) {
        this.nativeBackEventSupport = nativeBackEventSupport;
    }

    public void setTypeDetailHlsPlayer(boolean typeDetailHlsPlayer) {
        this.typeDetailHlsPlayer = typeDetailHlsPlayer;
    }
}
