/*
 * Gson fills this JSON model by field name. There are no setters, and a missing key leaves the
 * field at 0, false or null.
 */
package com.evlazo.android.fokusonlibrary.access.model;

/** One channel of GET /auth/rs/channels. */
public class HttpChannelResponse {

    private long id;
    private String channelType;
    private String description;
    private long epgStationId;
    /**
     * Stays null when the answer holds no icon object, so callers must check before calling its
     * getters.
     */
    private IconImage iconImage;
    private String name;
    private String operatorRef;
    private boolean timeshiftable;
    private boolean parentalLock;

    public long getId() {
        return id;
    }

    public String getChannelType() {
        return channelType;
    }

    public String getDescription() {
        return description;
    }

    public long getEpgStationId() {
        return epgStationId;
    }

    public IconImage getIconImage() {
        return iconImage;
    }

    public String getName() {
        return name;
    }

    public String getOperatorRef() {
        return operatorRef;
    }

    public boolean isTimeshiftable() {
        return timeshiftable;
    }

    public boolean isParentalLock() {
        return parentalLock;
    }

    /**
     * The icon's ext, id and ref are kept as the raw strings from the JSON. Nothing here joins
     * them into a path or link.
     */
    public static class IconImage {
        private String ext;
        private String id;
        private String ref;

        public String getExt() {
            return ext;
        }

        public String getId() {
            return id;
        }

        public String getRef() {
            return ref;
        }
    }
}
