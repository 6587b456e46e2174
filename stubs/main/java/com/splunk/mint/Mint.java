/*
 * Stand-in of Splunk MINT (com.splunk.mint.Mint), a crash-reporting service that no registry serves.
 * It reports nothing to any server: it keeps whether a session is open and logs what it is told.
 * Only the members that the app calls.
 */
package com.splunk.mint;

import android.app.Application;
import android.util.Log;

public final class Mint {
    private static final String TAG = "Mint";
    private static String sApiKey;
    private static boolean sSessionOpen;
    private static boolean sNetworkMonitoring = true;

    private Mint() {
    }

    public static void disableNetworkMonitoring() {
        sNetworkMonitoring = false;
    }

    public static void initAndStartSession(Application application, String apiKey) {
        sApiKey = apiKey;
        startSession(application);
    }

    public static void startSession(Application application) {
        sSessionOpen = sApiKey != null;
        Log.d(TAG, "session open: " + sSessionOpen + ", network monitoring: " + sNetworkMonitoring);
    }

    public static void closeSession(Application application) {
        sSessionOpen = false;
        Log.d(TAG, "session closed");
    }

    public static void flush() {
        Log.d(TAG, "flush");
    }
}
