package com.evlazo.fokuson.widgetportal.service;

import android.util.Log;

/**
 * This class can be used for local logging!
 * <p>
 * Each level is logged with its own coloured heart prefix.
 */
public class WidgetPortalLogger {

    private static final String TAG = WidgetPortalLogger.class.getSimpleName();
    private static final String PREFIX = "WidgetPortalLog: ";

    private static final String I = "\uD83D\uDC9B"; // yellow heart
    private static final String D = "\uD83D\uDC99"; // blue heart
    private static final String W = "\uD83E\uDD0D"; // white heart
    private static final String E = "\u2764" + "\uFE0F\uFE0F"; //red heart
    private static final String F = "\uD83D\uDC9C"; // purple heart
    private static final String V = "\uD83D\uDC9A"; // green heart

    /**
     * Levels 1 to 5 print as D, I, W, E and F. Any other value, including 0 or a negative number,
     * prints nothing. Every level goes through Log.d, so the letter and the heart are the only
     * level marker in logcat.
     */
    public static void Log(final int level, final String message) {
        switch (level) {
            case 1:
                Log.d(TAG, D + "D " + PREFIX + message);
                break;

            case 2:
                Log.d(TAG, I + "I " + PREFIX + message);
                break;

            case 3:
                Log.d(TAG, W + "W " + PREFIX + message);
                break;

            case 4:
                Log.d(TAG, E + "E " + PREFIX + message);
                break;

            case 5:
                Log.d(TAG, F + "F " + PREFIX + message);
                break;

            default:
                break;
        }
    }
}
