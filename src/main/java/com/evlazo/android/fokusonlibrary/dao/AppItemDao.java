/*
 * A Room DAO over app_item_table that inserts, updates, clears, lists by app_id and fetches one
 * item by app_id.
 */
package com.evlazo.android.fokusonlibrary.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import com.evlazo.android.fokusonlibrary.model.AppItem;

import java.util.List;

/**
 * Launch counters of the TV apps in app_item_table (implemented by AppItemDao_Impl).
 */
@Dao
public interface AppItemDao {

    /**
     * With REPLACE, inserting an item whose key already exists overwrites that row rather than
     * failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(AppItem appItem);

    @Update(onConflict = OnConflictStrategy.REPLACE)
    void updateAppItem(AppItem appItem);

    @Query("DELETE FROM app_item_table")
    void deleteAll();

    @Query("SELECT * from app_item_table ORDER BY app_id ASC")
    List<AppItem> getAllAppItems();

    /**
     * Returns null when no row matches; LIMIT 1 keeps the result to at most one row.
     */
    @Query("SELECT * FROM app_item_table WHERE app_id = :appId LIMIT 1")
    AppItem getAppItem(String appId);
}
