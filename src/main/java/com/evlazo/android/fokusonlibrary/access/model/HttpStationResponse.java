/*
 * Holds one EPG program as answered, with string times, three texts, two flags and a minimum age,
 * all read through getters only.
 */
package com.evlazo.android.fokusonlibrary.access.model;

/** One program of GET /rs/epg/stations/... */
public class HttpStationResponse {

    private String id;
    /**
     * Start and end are strings here, whereas Program keeps Date values, so they need parsing to
     * fill a Program.
     */
    private String startTime;
    private String endTime;
    private String genre;
    private String longText;
    private String shortText;
    private String title;
    /**
     * Primitive flags read false, and minimumAge reads 0, when no value was set.
     */
    private boolean hasImage;
    private boolean recordable;
    private int minimumAge;

    public String getId() {
        return id;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getGenre() {
        return genre;
    }

    public String getLongText() {
        return longText;
    }

    public String getShortText() {
        return shortText;
    }

    public String getTitle() {
        return title;
    }

    public boolean isHasImage() {
        return hasImage;
    }

    public boolean isRecordable() {
        return recordable;
    }

    public int getMinimumAge() {
        return minimumAge;
    }
}
