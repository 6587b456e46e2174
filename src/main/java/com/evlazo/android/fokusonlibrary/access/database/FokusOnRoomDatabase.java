/*
 * A Room database holding AppItem entities, reached through a single lazily built instance per
 * process. getDatabase uses double-checked locking on the volatile INSTANCE, so concurrent first
 * callers build it only once.
 */
package com.evlazo.android.fokusonlibrary.access.database;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

import com.evlazo.android.fokusonlibrary.dao.AppItemDao;
import com.evlazo.android.fokusonlibrary.model.AppItem;

@Database(entities = {AppItem.class}, version = 1)
public abstract class FokusOnRoomDatabase extends RoomDatabase {

    public abstract AppItemDao appItemDao();

    private static volatile FokusOnRoomDatabase INSTANCE;

    public static FokusOnRoomDatabase getDatabase(final Context context) {
        if (INSTANCE == null) {
            synchronized (FokusOnRoomDatabase.class) {
                if (INSTANCE == null) {
                    // The application context keeps the singleton from holding an Activity. The
                    // file `fokuson_database` is separate from `fokuson.db`.
                    INSTANCE = Room.databaseBuilder(context.getApplicationContext(),
                            FokusOnRoomDatabase.class, "fokuson_database")
                            .build();
                }
            }
        }
        return INSTANCE;
    }
}
