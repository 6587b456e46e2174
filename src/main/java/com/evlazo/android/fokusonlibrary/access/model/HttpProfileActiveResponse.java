/*
 * Read by Gson from the active profile answer: the profile id and a settings object holding the
 * age-rating level and custom support details.
 */
package com.evlazo.android.fokusonlibrary.access.model;

import com.google.gson.annotations.SerializedName;

/** Answer of GET /auth/rs/profiles/active; the settings are named by their setting keys. */
public class HttpProfileActiveResponse {

    private long id;
    /**
     * Null when the answer holds no settings key, so check it before calling its getters.
     */
    private Settings settings;

    public long getId() {
        return id;
    }

    public Settings getSettings() {
        return settings;
    }

    public static class Settings {
        /**
         * Gson matches this name as one flat key containing a dot, not as a nested ageRating
         * object. A missing key leaves the value at 0.
         */
        @SerializedName("ageRating.ageLevels")
        private int ageRatingAgeLevels;
        private String customLogoUrl;
        private String customSupportEmail;
        private String customSupportPhone;
        private String customSupportPageUrl;

        public int getAgeRatingAgeLevels() {
            return ageRatingAgeLevels;
        }

        public String getCustomLogoUrl() {
            return customLogoUrl;
        }

        public String getCustomSupportEmail() {
            return customSupportEmail;
        }

        public String getCustomSupportPhone() {
            return customSupportPhone;
        }

        public String getCustomSupportPageUrl() {
            return customSupportPageUrl;
        }
    }
}
