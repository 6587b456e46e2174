package com.evlazo.android.fokusonlibrary.service;

/**
 * A utility class for logging purposes.
 * Toggle the LOG boolean to limit console spam in production.
 *
 */
@SuppressWarnings("UnusedDeclaration")
public class Logger {

    private static final String TAG = Logger.class.getSimpleName();

    /** The log switch. Change to true to activate logging. */
    private static final boolean LOG = false;

    /**
     * Log ERROR messages. This should be used for unexpected system failures.
     * @param tag       the spefic TAG for the message
     * @param string    message string
     */
    public static void e(String tag, String string) {

        // LOG is a compile-time constant set to false, so this body never runs and every method
        // here does nothing until LOG is changed.
        if (LOG){
            android.util.Log.e(tag, string);
        }
    }

    /**
     * Log INFO messages. This should be used for expected system events.
     * @param tag   the spefic TAG for the message
     * @param string    message string
     */
    public static void i(String tag, String string) {
        if (LOG){
            android.util.Log.i(tag, string);
        }
    }

    /**
     * Log DEBUG messages. This should be used to debug the code.
     * @param tag   the spefic TAG for the message
     * @param string    message string
     */
    public static void d(String tag, String string) {
        if (LOG){
            android.util.Log.d(tag, string);
        }
    }

    /**
     * Log WARNING messages. This should be used to report on unforseen results and concerns.
     * @param tag   the spefic TAG for the message
     * @param string message string
     */
    public static void w(String tag, String string) {
        if (LOG){
            android.util.Log.w(tag, string);
        }
    }

    /**
     * Log VERBOSE messages. This should be used for getting extensive detail on the system interactions.
     * @param tag   the spefic TAG for the message
     * @param string message string
     */
    public static void v(String tag, String string) {
        if (LOG){
            android.util.Log.v(tag, string);
        }
    }
}
