/*
 * Holds one recording as a plain mutable bean. Each value goes in through its setter and comes
 * back unchanged from its getter. No method derives, checks or relates one field to another. The
 * start and end times, duration and early and late seconds are kept side by side with no
 * consistency enforced. The parental state is held twice, as a boolean flag and as an enum, and
 * the two change independently.
 */
package com.evlazo.android.fokusonlibrary.model;

import java.util.Date;

/**
 * A network recording of a program.
 */
public class Recording {

    private long id;
    /**
     * Text id, kept apart from the numeric id and customerRecordingId; the class relates none of
     * the three to the others.
     */
    private String recordingId;
    private long customerRecordingId;
    private long channelId;
    private long programId;
    /**
     * Null on a new instance even though RecordingType has only NETWORK_PVR, so readers must allow
     * for null.
     */
    private RecordingType recordingType;
    /**
     * Start and end are not compared here, so an end before the start is stored as given.
     */
    private Date startTime;
    private Date endTime;
    private Date playableFrom;
    /**
     * Not computed from startTime and endTime, so a caller that changes the times must update it
     * separately.
     */
    private long durationSeconds;
    /**
     * Kept apart from startTime and endTime; nothing here adds these early or late seconds to the
     * times or subtracts them.
     */
    private long startEarlySeconds;
    private long finishLateSeconds;
    private String title;
    private String longText;
    private long updateTimestamp;
    private int minimumAge;
    /**
     * Independent of recordingParentalLock below; setting one never updates the other.
     */
    private boolean uiParentalLocked;
    private String status;
    /**
     * Starts UNLOCKED, so a recording built without a lock state reads as unlocked; a setter call
     * with null replaces that default.
     */
    private RecordingParentalLock recordingParentalLock = RecordingParentalLock.UNLOCKED;

    public void setId(long id) {
        this.id = id;
    }

    public String getRecordingId() {
        return recordingId;
    }

    public void setRecordingId(String recordingId) {
        this.recordingId = recordingId;
    }

    public long getCustomerRecordingId() {
        return customerRecordingId;
    }

    public void setCustomerRecordingId(long customerRecordingId) {
        this.customerRecordingId = customerRecordingId;
    }

    public long getChannelId() {
        return channelId;
    }

    public void setChannelId(long channelId) {
        this.channelId = channelId;
    }

    public long getProgramId() {
        return programId;
    }

    public void setProgramId(long programId) {
        this.programId = programId;
    }

    public RecordingType getRecordingType() {
        return recordingType;
    }

    public void setRecordingType(RecordingType recordingType) {
        this.recordingType = recordingType;
    }

    /**
     * Returns the stored Date object itself, so a caller that mutates it changes this recording's
     * start time too.
     */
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

    public Date getPlayableFrom() {
        return playableFrom;
    }

    public void setPlayableFrom(Date playableFrom) {
        this.playableFrom = playableFrom;
    }

    public long getDurationSeconds() {
        return durationSeconds;
    }

    public void setDurationSeconds(long durationSeconds) {
        this.durationSeconds = durationSeconds;
    }

    public long getStartEarlySeconds() {
        return startEarlySeconds;
    }

    public void setStartEarlySeconds(long startEarlySeconds) {
        this.startEarlySeconds = startEarlySeconds;
    }

    public long getFinishLateSeconds() {
        return finishLateSeconds;
    }

    public void setFinishLateSeconds(long finishLateSeconds) {
        this.finishLateSeconds = finishLateSeconds;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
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

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public RecordingParentalLock getRecordingParentalLock() {
        return recordingParentalLock;
    }

    public void setRecordingParentalLock(RecordingParentalLock recordingParentalLock) {
        this.recordingParentalLock = recordingParentalLock;
    }
}
