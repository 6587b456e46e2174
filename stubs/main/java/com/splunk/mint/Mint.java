/*
 * Stand-in of Splunk MINT (com.splunk.mint.Mint), a crash-reporting service that no registry serves.
 * It reports nothing. Only the members that the app calls.
 */
package com.splunk.mint;

import android.app.Application;

public final class Mint {
    private Mint() {
    }

    public static void disableNetworkMonitoring() {
    }

    public static void initAndStartSession(Application application, String apiKey) {
    }

    public static void startSession(Application application) {
    }

    public static void closeSession(Application application) {
    }

    public static void flush() {
    }
}
