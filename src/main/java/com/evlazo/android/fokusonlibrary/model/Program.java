/*
 * Holds one EPG row with ids, start and end Dates, texts, flags, item type, minimum age and a UI
 * parental-lock flag. Fields have plain getters and setters with no checks, and clone makes a
 * shallow copy.
 */
package com.evlazo.android.fokusonlibrary.model;

import java.util.Date;

/**
 * One EPG row: a program (item type 1) or a placeholder row (2 pagination, 3 busy, 4 day divider).
 */
public class Program implements Cloneable {

    private long id;
    /**
     * A String, while epgStationId below is a long; the two are separate fields.
     */
    private String stationId;
    private long channelId;
    /**
     * Has a setter but no getter, so it is write-only in this class.
     */
    private long epgStationId;
    /**
     * Date objects are mutable and held by reference; a clone shares them with its original, so
     * changing a Date in place changes both.
     */
    private Date startTime;
    private Date endTime;
    private String genre;
    private String title;
    private String shortText;
    private String longText;
    private long updateTimestamp;
    private boolean hasImage;
    private boolean recording;
    private boolean recordable;
    /**
     * The row type code; nothing here checks it, so any int is stored, and a new object holds 0,
     * which is none of the listed types.
     */
    private int itemType;
    private int minimumAge;
    /**
     * Kept apart from minimumAge; nothing in this class derives the lock flag from the age.
     */
    private boolean uiParentalLocked;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getStationId() {
        return stationId;
    }

    public void setStationId(String stationId) {
        this.stationId = stationId;
    }

    public long getChannelId() {
        return channelId;
    }

    public void setChannelId(long channelId) {
        this.channelId = channelId;
    }

    public void setEpgStationId(long epgStationId) {
        this.epgStationId = epgStationId;
    }

    public Date getStartTime() {
        return startTime;
    }

    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    public Date getEndTime() {
        return endTime;
    }

    public void setEndTime(Date endTime) {
        this.endTime = endTime;
    }

    public String getGenre() {
        return genre;
    }

    public void setGenre(String genre) {
        this.genre = genre;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getShortText() {
        return shortText;
    }

    public void setShortText(String shortText) {
        this.shortText = shortText;
    }

    public String getLongText() {
        return longText;
    }

    public void setLongText(String longText) {
        this.longText = longText;
    }

    public long getUpdateTimestamp() {
        return updateTimestamp;
    }

    public void setUpdateTimestamp(long updateTimestamp) {
        this.updateTimestamp = updateTimestamp;
    }

    public boolean isHasImage() {
        return hasImage;
    }

    public void setHasImage(boolean hasImage) {
        this.hasImage = hasImage;
    }

    public boolean isRecording() {
        return recording;
    }

    public void setRecording(boolean recording) {
        this.recording = recording;
    }

    public boolean isRecordable() {
        return recordable;
    }

    public void setRecordable(boolean recordable) {
        this.recordable = recordable;
    }

    public int getItemType() {
        return itemType;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    public int getMinimumAge() {
        return minimumAge;
    }

    public void setMinimumAge(int minimumAge) {
        this.minimumAge = minimumAge;
    }

    public boolean isUiParentalLocked() {
        return uiParentalLocked;
    }

    public void setUiParentalLocked(boolean uiParentalLocked) {
        this.uiParentalLocked = uiParentalLocked;
    }

    /**
     * Object.clone copies each field; it works because Program implements Cloneable, so the
     * declared CloneNotSupportedException is not raised for Program.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
