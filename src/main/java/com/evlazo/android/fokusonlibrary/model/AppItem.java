/*
 * Describes one app for both Room and Gson. Only the app id, last-opened time and open count are
 * stored in app_item_table; label, icon, banner, type, launchability and the Base64 icon are
 * @Ignore fields that live only in memory and in JSON under their @SerializedName keys. The Intent
 * and ResolveInfo fields are neither stored nor marked @Expose. Equality and hashing use the app
 * id alone, so two items with the same id are interchangeable in sets and maps whatever their
 * other fields hold.
 */
package com.evlazo.android.fokusonlibrary.model;

import android.content.Intent;
import android.content.pm.ResolveInfo;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Objects;

@Entity(tableName = "app_item_table")
public class AppItem {

    private static final String TAG = "AppItem";

    /**
     * These are the values mType takes; a new item is typed APP until setType changes it.
     */
    public static final String TYPE_APP = "APP"; // default app type
    public static final String TYPE_GAME = "GAME";
    public static final String TYPE_SETTINGS = "SETTINGS";


    @PrimaryKey
    @NonNull
    @Expose
    @SerializedName("appId")
    @ColumnInfo(name = "app_id")
    private String mAppId = null;


    @Ignore
    @Expose
    @SerializedName("appName")
    private String mLabel;

    @Ignore
    @Expose
    @SerializedName("iconUrl")
    private String mIconUrl;

    @Ignore
    @Expose
    @SerializedName("launchable")
    private boolean mLaunchable = true;

    @Ignore
    @Expose
    @SerializedName("type")
    private String mType = TYPE_APP;

    @Ignore
    @Expose
    @SerializedName("bannerUrl")
    private String mBannerUrl;

    @Ignore
    private Intent mIntent;

    @Ignore
    private ResolveInfo mInfo;

    @Ignore
    @Deprecated
    @Expose
    @SerializedName("iconBase64")
    private String mIconBase64 = "data:null";

    @Expose
    @SerializedName("lastOpened")
    @ColumnInfo(name = "last_opened")
    private long mLastOpened = 0;

    @Expose
    @SerializedName("noOfTimesOpened")
    @ColumnInfo(name = "no_of_times_opened")
    private long mNoOfTimesOpened = 0;

    public String getAppId() {
        return this.mAppId;
    }

    public void setAppId(String appId) {
        this.mAppId = appId;
    }

    public String getLabel() {
        return mLabel;
    }

    public void setLabel(String label) {
        this.mLabel = label;
    }

    public String getIconUrl() {
        return mIconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.mIconUrl = iconUrl;
    }

    public boolean isLaunchable() {
        return mLaunchable;
    }

    public void setLaunchable(boolean launchable) {
        this.mLaunchable = launchable;
    }

    public String getType() {
        return mType;
    }

    public void setType(String type) {
        this.mType = type;
    }

    public String getBannerUrl() {
        return mBannerUrl;
    }

    public void setBannerUrl(String bannerUrl) {
        this.mBannerUrl = bannerUrl;
    }

    public Intent getIntent() {
        return mIntent;
    }

    public void setIntent(Intent intent) {
        this.mIntent = intent;
    }

    public ResolveInfo getInfo() {
        return mInfo;
    }

    public void setInfo(ResolveInfo info) {
        this.mInfo = info;
    }

    public long getLastOpened() {
        return mLastOpened;
    }

    public void setLastOpened(long lastOpened) {
        this.mLastOpened = lastOpened;
    }

    public long getNoOfTimesOpened() {
        return mNoOfTimesOpened;
    }

    public void setNoOfTimesOpened(long noOfTimesOpened) {
        this.mNoOfTimesOpened = noOfTimesOpened;
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        AppItem appItem = (AppItem) o;
        // Objects.equals treats two null ids as equal, so two items without an id compare equal.
        return Objects.equals(mAppId, appItem.mAppId);
    }

    @Override
    public int hashCode() {
        // Both equals and hashCode read only mAppId. Changing the id of an item held in a HashSet,
        // or used as a map key, makes it unreachable there.
        return Objects.hash(mAppId);
    }

    @Override
    public String toString() {
        // The intent, resolve info and Base64 icon are left out of this string.
        return "AppItem{" +
                "mAppId='" + mAppId + '\'' +
                ", mLabel='" + mLabel + '\'' +
                ", mIconUrl='" + mIconUrl + '\'' +
                ", mBannerUrl='" + mBannerUrl + '\'' +
                ", mLaunchable=" + mLaunchable +
                ", mType='" + mType + '\'' +
                ", mLastOpened=" + mLastOpened +
                ", mNoOfTimesOpened=" + mNoOfTimesOpened +
                '}';
    }
}
