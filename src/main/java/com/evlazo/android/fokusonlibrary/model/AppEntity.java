/*
 * Room entity for app_table, holding an app id as primary key plus a last-opened time and an open
 * count, the same three columns AppItem keeps in app_item_table.
 */
package com.evlazo.android.fokusonlibrary.model;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity(tableName = "app_table")
public class AppEntity {

    @PrimaryKey
    @NonNull
    @ColumnInfo(name = "app_id")
    private String mAppId = null;

    @ColumnInfo(name = "last_opened")
    private long mLastOpened;

    @ColumnInfo(name = "no_of_times_opened")
    private long mNoOfTimesOpened;

    public String getAppId() {
        return mAppId;
    }

    public void setAppId(String appId) {
        this.mAppId = appId;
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
}
