/*
 * Holds the statistics settings nested under a value object, whose flag, interval and URL Gson
 * maps from the key constants.
 */
package com.evlazo.android.fokusonlibrary.access.model;

import com.evlazo.android.fokusonlibrary.service.SystemPropertyService;
import com.google.gson.annotations.SerializedName;

/** The statistics properties, named by their keys inside "value". */
public class HttpStatisticsPropertiesResponse {

    /**
     * Null when the answer has no value object, so check it before reading the settings.
     */
    private Value value;

    public Value getValue() {
        return value;
    }

    public static class Value {
        @SerializedName(SystemPropertyService.KEY_STATISTICS_ACTIVATED)
        private boolean activated;
        /**
         * A long interval in milliseconds; 0 if the key is missing.
         */
        @SerializedName(SystemPropertyService.KEY_STATISTICS_MINIMUM_INTERVAL_MILLIS)
        private long millis;
        @SerializedName(SystemPropertyService.KEY_STATISTICS_URL)
        private String url;

        public boolean isActivated() {
            return activated;
        }

        public long getMillis() {
            return millis;
        }

        public String getUrl() {
            return url;
        }
    }
}
