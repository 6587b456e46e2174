/*
 * Carries one notification's details as a Gson-exposed bean. Callers fill it through the setters,
 * and only sbnKey can be read back through a getter.
 */
package com.evlazo.android.fokusonlibrary.model;

import com.google.gson.annotations.Expose;

/**
 * A notification of the Android TV launcher, handed to the portal as JSON and read back from
 * it when the portal opens or dismisses one (by its sbnKey).
 */
public class SystemNotification {

    @Expose
    private String sbnKey;
    @Expose
    private String packageName;
    @Expose
    private String title;
    @Expose
    private String text;
    /**
     * Flag-like values such as this one, dismissable, ongoing and hasContentIntent are ints, so
     * the JSON holds numbers rather than true or false.
     */
    @Expose
    private int isAutoDismiss;
    @Expose
    private int dismissable;
    @Expose
    private int ongoing;
    @Expose
    private String smallIconUrl;
    @Expose
    private int channel;
    /**
     * Progress and progressMax are set separately, with no check that one stays within the other.
     */
    @Expose
    private int progress;
    @Expose
    private int progressMax;
    /**
     * Raw int copied as given; the class does not decode its bits.
     */
    @Expose
    private int flags;
    @Expose
    private int hasContentIntent;
    @Expose
    private String bigPictureUrl;
    @Expose
    private String dismissButtonLabel;
    @Expose
    private String tag;

    public String getSbnKey() {
        return sbnKey;
    }

    public void setSbnKey(String sbnKey) {
        this.sbnKey = sbnKey;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setText(String text) {
        this.text = text;
    }

    /**
     * With Gson's default field naming the JSON key is the field name isAutoDismiss, not a name
     * taken from this setter.
     */
    public void setIsAutoDismiss(int isAutoDismiss) {
        this.isAutoDismiss = isAutoDismiss;
    }

    public void setDismissable(int dismissable) {
        this.dismissable = dismissable;
    }

    public void setOngoing(int ongoing) {
        this.ongoing = ongoing;
    }

    public void setSmallIconUrl(String smallIconUrl) {
        this.smallIconUrl = smallIconUrl;
    }

    public void setChannel(int channel) {
        this.channel = channel;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public void setProgressMax(int progressMax) {
        this.progressMax = progressMax;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    public void setHasContentIntent(int hasContentIntent) {
        this.hasContentIntent = hasContentIntent;
    }

    public void setBigPictureUrl(String bigPictureUrl) {
        this.bigPictureUrl = bigPictureUrl;
    }

    public void setDismissButtonLabel(String dismissButtonLabel) {
        this.dismissButtonLabel = dismissButtonLabel;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }
}
