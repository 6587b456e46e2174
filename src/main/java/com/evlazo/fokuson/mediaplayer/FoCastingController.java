/*
 * Declares casting operations: listing devices, connecting by device id, disconnecting, and
 * reading the current device, session and connection state.
 */
package com.evlazo.fokuson.mediaplayer;

import com.evlazo.android.fokusonlibrary.model.CastingConnectionState;
import com.evlazo.android.fokusonlibrary.model.CastingDevice;
import com.evlazo.android.fokusonlibrary.model.CastingSession;

import java.util.List;

/**
 * Casting contract: device discovery, connection and the current session.
 */
public interface FoCastingController {
    CastingConnectionState getCastingConnectionState();
    List<CastingDevice> getAvailableDevices();
    /**
     * unregisterCastingStateListener takes no argument, so a caller cannot name which registered
     * listener to remove.
     */
    void registerCastingStateListener(FoCastingListener listener);
    void unregisterCastingStateListener();
    CastingDevice getCastingDevice();
    CastingSession getCastingSession();
    void connect(String deviceId);
    void disconnect();
}
