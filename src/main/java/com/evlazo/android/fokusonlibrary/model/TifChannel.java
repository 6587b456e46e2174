/*
 * Holds one channel's values as set by a caller. Only inputId and displayName are read back
 * directly. The id is exposed only through getUri, as a TV provider content URI.
 */
package com.evlazo.android.fokusonlibrary.model;

import android.media.tv.TvContract;
import android.net.Uri;

/**
 * A channel of a TV input (TV Input Framework).
 */
public class TifChannel {

    /**
     * Read only by getUri; it is 0 on a new instance, which getUri still turns into a URI.
     */
    private long id;
    private String packageName;
    private String inputId;
    private String type;
    private String displayNumber;
    private String displayName;
    private String description;
    private String videoFormat;
    /**
     * These three booleans are independent and all false until set.
     */
    private boolean browsable;
    private boolean searchable;
    private boolean locked;
    private String appLinkText;
    /**
     * Plain int, stored as given with no conversion.
     */
    private int appLinkColor;
    private String appLinkIconUri;
    private String appLinkPosterArtUri;
    /**
     * Kept as a string; nothing here parses it as a URI.
     */
    private String appLinkIntentUri;

    public void setId(long id) {
        this.id = id;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getInputId() {
        return inputId;
    }

    public void setInputId(String inputId) {
        this.inputId = inputId;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setDisplayNumber(String displayNumber) {
        this.displayNumber = displayNumber;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setVideoFormat(String videoFormat) {
        this.videoFormat = videoFormat;
    }

    public void setBrowsable(boolean browsable) {
        this.browsable = browsable;
    }

    public void setSearchable(boolean searchable) {
        this.searchable = searchable;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public void setAppLinkText(String appLinkText) {
        this.appLinkText = appLinkText;
    }

    public void setAppLinkColor(int appLinkColor) {
        this.appLinkColor = appLinkColor;
    }

    public void setAppLinkIconUri(String appLinkIconUri) {
        this.appLinkIconUri = appLinkIconUri;
    }

    public void setAppLinkPosterArtUri(String appLinkPosterArtUri) {
        this.appLinkPosterArtUri = appLinkPosterArtUri;
    }

    public void setAppLinkIntentUri(String appLinkIntentUri) {
        this.appLinkIntentUri = appLinkIntentUri;
    }

    public Uri getUri() {
        return TvContract.buildChannelUri(id);
    }
}
