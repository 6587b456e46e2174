package com.evlazo.android.fokusonlibrary.model;

/**
 * The statistics settings from the server: whether events are sent, where, how often and how
 * many at a time.
 */
public class StatisticSystemProperty {

    private boolean activated;
    private long millis;
    private String url;
    private int maxBatchSize;

    public boolean isActivated() {
        return activated;
    }

    public void setActivated(boolean activated) {
        this.activated = activated;
    }

    public long getMillis() {
        return millis;
    }

    public void setMillis(long millis) {
        this.millis = millis;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getMaxBatchSize() {
        return maxBatchSize;
    }

    public void setMaxBatchSize(int maxBatchSize) {
        this.maxBatchSize = maxBatchSize;
    }
}
