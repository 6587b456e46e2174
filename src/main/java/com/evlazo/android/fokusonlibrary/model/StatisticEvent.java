/*
 * Holds one statistics event as a mutable bean; nothing here converts, validates or submits it.
 */
package com.evlazo.android.fokusonlibrary.model;

/**
 * A usage event recorded for the statistics server; time is the event time in epoch
 * milliseconds as text.
 */
public class StatisticEvent {

    private long id;
    private String ref;
    private String name;
    private String type;
    /**
     * Stored as text, so callers turn the epoch milliseconds into a string and back themselves;
     * nothing here parses or checks it.
     */
    private String time;
    private long duration;
    private String extra;
    /**
     * False on a new instance, so an event is not marked for submission until a caller sets it.
     */
    private boolean allowSubmission;
    /**
     * A number kept apart from time; the class relates neither value to the other.
     */
    private long updateTimestamp;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getRef() {
        return ref;
    }

    public void setRef(String ref) {
        this.ref = ref;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public boolean isAllowSubmission() {
        return allowSubmission;
    }

    public void setAllowSubmission(boolean allowSubmission) {
        this.allowSubmission = allowSubmission;
    }

    public long getUpdateTimestamp() {
        return updateTimestamp;
    }

    public void setUpdateTimestamp(long updateTimestamp) {
        this.updateTimestamp = updateTimestamp;
    }
}
