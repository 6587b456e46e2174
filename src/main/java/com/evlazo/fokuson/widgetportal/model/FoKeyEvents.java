/*
 * Holds string identifiers for remote-control key events, each spelled "KeyEvent.KEY_" followed by
 * a key name. All members are static final constants, so there is no state and no call order to
 * respect.
 */
package com.evlazo.fokuson.widgetportal.model;

public class FoKeyEvents {
    /**
     * Format template for numbered keys: String.format(KEY_NO_TEMPLATE, 7) yields
     * "KeyEvent.KEY_7", the same text as KEY_7, so digit keys can be built from a number instead
     * of picked from the constants below.
     */
    public static final String KEY_NO_TEMPLATE = "KeyEvent.KEY_%s";

    /**
     * The ten digit constants KEY_0 through KEY_9 match exactly what KEY_NO_TEMPLATE produces for
     * the digits 0 to 9.
     */
    public static final String KEY_0 = "KeyEvent.KEY_0";

    public static final String KEY_1 = "KeyEvent.KEY_1";

    public static final String KEY_2 = "KeyEvent.KEY_2";

    public static final String KEY_3 = "KeyEvent.KEY_3";

    public static final String KEY_4 = "KeyEvent.KEY_4";

    public static final String KEY_5 = "KeyEvent.KEY_5";

    public static final String KEY_6 = "KeyEvent.KEY_6";

    public static final String KEY_7 = "KeyEvent.KEY_7";

    public static final String KEY_8 = "KeyEvent.KEY_8";

    public static final String KEY_9 = "KeyEvent.KEY_9";

    public static final String KEY_SUB_SETTINGS = "KeyEvent.KEY_SUB_SETTINGS";

    public static final String KEY_AUDIO_SETTINGS = "KeyEvent.KEY_AUDIO_SETTINGS";

    public static final String KEY_ALL_APPS = "KeyEvent.KEY_ALL_APPS";
    public static final String KEY_BACK = "KeyEvent.KEY_BACK";
    public static final String KEY_PORTAL = "KeyEvent.KEY_PORTAL";

    public static final String KEY_FAVORITES = "KeyEvent.KEY_FAVORITES";

    public static final String KEY_SETTINGS = "KeyEvent.KEY_SETTINGS";

    /**
     * The string held here is "KeyEvent.KEY_ON_SEARCH", not a name built from the constant's own
     * name, so code matching this key must compare against this constant's value.
     */
    public static final String KEY_UNIFIED_SEARCH = "KeyEvent.KEY_ON_SEARCH";

    public static final String KEY_VOLUME_UP = "KeyEvent.KEY_VOLUME_UP";

    public static final String KEY_VOLUME_DOWN = "KeyEvent.KEY_VOLUME_DOWN";

    public static final String KEY_MENU = "KeyEvent.KEY_MENU";

    public static final String KEY_REPLAYSTORE = "KeyEvent.KEY_REPLAYSTORE";

    public static final String KEY_CHANNEL_UP = "KeyEvent.KEY_CHANNEL_UP";

    public static final String KEY_CHANNEL_DOWN = "KeyEvent.KEY_CHANNEL_DOWN";

    public static final String KEY_TV_RADIO_TOGGLE = "KeyEvent.KEY_TV_RADIO_TOGGLE";

    public static final String KEY_RADIO = "KeyEvent.KEY_RADIO";

    /**
     * The four colour keys sit together with no blank lines between them.
     */
    public static final String KEY_RED = "KeyEvent.KEY_RED";
    public static final String KEY_BLUE = "KeyEvent.KEY_BLUE";
    public static final String KEY_GREEN = "KeyEvent.KEY_GREEN";
    public static final String KEY_YELLOW = "KeyEvent.KEY_YELLOW";
    public static final String KEY_MEDIA_SKIP_BACK = "KeyEvent.KEY_MEDIA_SKIP_BACK";

    public static final String KEY_INFO = "KeyEvent.KEY_INFO";
    public static final String KEY_EPG = "KeyEvent.KEY_EPG";

    public static final String KEY_STAND_BY = "KeyEvent.KEY_STAND_BY";

    public static final String KEY_TEXT = "KeyEvent.KEY_TEXT";
}
