/*
 * Holds one user account as a mutable bean that UserTransformer turns into a database row and
 * back. Most fields round-trip through matching columns. The id is only read back from the
 * database. activeUser is never written and is derived on each read from the joined setting row.
 */
package com.evlazo.android.fokusonlibrary.model;

import com.evlazo.fokuson.mediaplayer.FoMediaPlayerStreamingProfile;

/**
 * A customer account stored on the device; the active user is the one the setting row points at.
 */
public class User {

    /**
     * Taken from _id on read and left out of the written values, so setting it has no effect on an
     * insert.
     */
    private long id;
    private String customerNumber;
    private String username;
    private String password;
    /**
     * Stored as 1 or 0; any other stored number reads back as false.
     */
    private boolean showHelpOnStartUp;
    private boolean showPowerMessageOnStartup;
    /**
     * Written to and read from the epg_timestamp column as a long.
     */
    private long epgUpdateTimestamp;
    /**
     * Must be non-null before userToContentValues runs, since that method calls getText on it; a
     * new User has it null.
     */
    private FoMediaPlayerStreamingProfile streamingProfile;
    private long deviceId;
    private String accessKey;
    /**
     * Plain int with no range check, 0 on a new instance.
     */
    private int ageRating;
    /**
     * The only field here that defaults to true; it is written as 1 and read back as true only
     * when the stored value is exactly 1.
     */
    private boolean showFairWarning = true;
    /**
     * Not stored by userToContentValues; cursorToUser sets it from whether active_userid is null,
     * so changing it here is lost on the next save and reload.
     */
    private boolean activeUser;
    private long profileId;
    private String customLogoUrl;
    private String customSupportEmail;
    private String customSupportPhone;
    private String customSupportPageUrl;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getCustomerNumber() {
        return customerNumber;
    }

    public void setCustomerNumber(String customerNumber) {
        this.customerNumber = customerNumber;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public boolean isShowHelpOnStartUp() {
        return showHelpOnStartUp;
    }

    public void setShowHelpOnStartUp(boolean showHelpOnStartUp) {
        this.showHelpOnStartUp = showHelpOnStartUp;
    }

    public boolean isShowPowerMessageOnStartup() {
        return showPowerMessageOnStartup;
    }

    public void setShowPowerMessageOnStartup(boolean showPowerMessageOnStartup) {
        this.showPowerMessageOnStartup = showPowerMessageOnStartup;
    }

    public long getEpgUpdateTimestamp() {
        return epgUpdateTimestamp;
    }

    public void setEpgUpdateTimestamp(long epgUpdateTimestamp) {
        this.epgUpdateTimestamp = epgUpdateTimestamp;
    }

    public FoMediaPlayerStreamingProfile getStreamingProfile() {
        return streamingProfile;
    }

    public void setStreamingProfile(FoMediaPlayerStreamingProfile streamingProfile) {
        this.streamingProfile = streamingProfile;
    }

    public long getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(long deviceId) {
        this.deviceId = deviceId;
    }

    public String getAccessKey() {
        return accessKey;
    }

    public void setAccessKey(String accessKey) {
        this.accessKey = accessKey;
    }

    public int getAgeRating() {
        return ageRating;
    }

    public void setAgeRating(int ageRating) {
        this.ageRating = ageRating;
    }

    public boolean isShowFairWarning() {
        return showFairWarning;
    }

    public void setShowFairWarning(boolean showFairWarning) {
        this.showFairWarning = showFairWarning;
    }

    public boolean isActiveUser() {
        return activeUser;
    }

    public void setActiveUser(boolean activeUser) {
        this.activeUser = activeUser;
    }

    public long getProfileId() {
        return profileId;
    }

    public void setProfileId(long profileId) {
        this.profileId = profileId;
    }

    public String getCustomLogoUrl() {
        return customLogoUrl;
    }

    public void setCustomLogoUrl(String customLogoUrl) {
        this.customLogoUrl = customLogoUrl;
    }

    public String getCustomSupportEmail() {
        return customSupportEmail;
    }

    public void setCustomSupportEmail(String customSupportEmail) {
        this.customSupportEmail = customSupportEmail;
    }

    public String getCustomSupportPhone() {
        return customSupportPhone;
    }

    public void setCustomSupportPhone(String customSupportPhone) {
        this.customSupportPhone = customSupportPhone;
    }

    public String getCustomSupportPageUrl() {
        return customSupportPageUrl;
    }

    public void setCustomSupportPageUrl(String customSupportPageUrl) {
        this.customSupportPageUrl = customSupportPageUrl;
    }
}
