/*
 * Maps User objects to and from rows of the user table, and the read side expects the setting row
 * to be joined in. Writing copies each stored field into ContentValues under its column name.
 * Reading moves the cursor to its first row and rebuilds a User from the same columns plus the
 * joined active_userid.
 */
package com.evlazo.android.fokusonlibrary.transformer;

import android.content.ContentValues;
import android.database.Cursor;

import com.evlazo.android.fokusonlibrary.model.User;
import com.evlazo.fokuson.mediaplayer.FoMediaPlayerStreamingProfile;

/**
 * Converts a user row (joined with the setting row) to and from a User.
 */
public class UserTransformer {

    /**
     * "_id" is not written, so inserts leave it to the database. Booleans are stored as 1/0 and
     * the streaming profile by its text.
     */
    public ContentValues userToContentValues(User user) {
        ContentValues contentValues = new ContentValues();

        contentValues.put("customerno", user.getCustomerNumber());
        contentValues.put("username", user.getUsername());
        contentValues.put("password", user.getPassword());
        // Written as 1 or 0 here and read back with == 1 in cursorToUser, so the two methods must
        // keep the same encoding.
        contentValues.put("show_help_on_startup", user.isShowHelpOnStartUp() ? 1 : 0);
        contentValues.put("show_power_message_on_startup", user.isShowPowerMessageOnStartup() ? 1 : 0);
        contentValues.put("epg_timestamp", user.getEpgUpdateTimestamp());
        // Calls getText on the profile, so a user whose streaming profile is null cannot be
        // converted.
        contentValues.put("streaming_profile", user.getStreamingProfile().getText());
        contentValues.put("show_fair_warning", user.isShowFairWarning() ? 1 : 0);
        contentValues.put("device_id", user.getDeviceId());
        contentValues.put("access_key", user.getAccessKey());
        contentValues.put("age_rating", user.getAgeRating());
        contentValues.put("profile_id", user.getProfileId());
        contentValues.put("custom_url_logo", user.getCustomLogoUrl());
        contentValues.put("custom_support_email", user.getCustomSupportEmail());
        contentValues.put("custom_support_phone", user.getCustomSupportPhone());
        contentValues.put("custom_support_url_page", user.getCustomSupportPageUrl());

        return contentValues;
    }

    /**
     * Reads the first row, or returns null for a null or empty cursor. The user is the active
     * one when the joined setting row points at it (active_userid is not null).
     */
    public User cursorToUser(Cursor c) {
        // moveToFirst also repositions the caller's cursor, and only that first row is read even
        // if more follow.
        if (c == null || !c.moveToFirst()) {
            return null;
        }

        User user = new User();

        // getColumnIndex gives -1 for any missing column, so the query must select every column
        // read here.
        user.setId(c.getLong(c.getColumnIndex("_id")));
        user.setCustomerNumber(c.getString(c.getColumnIndex("customerno")));
        user.setUsername(c.getString(c.getColumnIndex("username")));
        user.setPassword(c.getString(c.getColumnIndex("password")));
        user.setShowHelpOnStartUp(c.getInt(c.getColumnIndex("show_help_on_startup")) == 1);
        user.setShowPowerMessageOnStartup(c.getInt(c.getColumnIndex("show_power_message_on_startup")) == 1);
        user.setEpgUpdateTimestamp(c.getLong(c.getColumnIndex("epg_timestamp")));
        user.setStreamingProfile(FoMediaPlayerStreamingProfile.getStreamingProfile(c.getString(c.getColumnIndex("streaming_profile"))));
        // True only for a stored 1, so a 0 written for showFairWarning false comes back false and
        // the User default of true does not apply.
        user.setShowFairWarning(c.getInt(c.getColumnIndex("show_fair_warning")) == 1);
        user.setDeviceId(c.getLong(c.getColumnIndex("device_id")));
        user.setAccessKey(c.getString(c.getColumnIndex("access_key")));
        user.setAgeRating(c.getInt(c.getColumnIndex("age_rating")));
        user.setProfileId(c.getLong(c.getColumnIndex("profile_id")));
        user.setCustomLogoUrl(c.getString(c.getColumnIndex("custom_url_logo")));
        user.setCustomSupportEmail(c.getString(c.getColumnIndex("custom_support_email")));
        user.setCustomSupportPhone(c.getString(c.getColumnIndex("custom_support_phone")));
        user.setCustomSupportPageUrl(c.getString(c.getColumnIndex("custom_support_url_page")));
        // Not written by userToContentValues. For example, a row whose joined active_userid is
        // null gives activeUser false, and any value there gives true.
        user.setActiveUser(!c.isNull(c.getColumnIndex("active_userid")));

        return user;
    }
}
