/*
 * Provides the Room database behind FokusOnRoomDatabase. Its open helper's delegate creates,
 * drops, opens and checks the single app_item_table. That table is registered with an invalidation
 * tracker, can be emptied on demand, and is read through one lazily built AppItemDao. Room calls
 * createOpenHelper with its configuration, and the returned helper invokes the delegate methods as
 * the file is created, opened or rebuilt. onOpen stores the live database and starts invalidation
 * tracking before any user callback runs.
 */
package com.evlazo.android.fokusonlibrary.access.database;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomMasterTable;
import androidx.room.RoomOpenHelper;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.evlazo.android.fokusonlibrary.dao.AppItemDao;
import com.evlazo.android.fokusonlibrary.dao.AppItemDao_Impl;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * Room's implementation of FokusOnRoomDatabase (version 1, the table app_item_table of AppItem),
 * written by hand for room-runtime 2.2.5 in the form that Room's annotation processor gives it.
 * Room.databaseBuilder loads it by this name.
 */
public final class FokusOnRoomDatabase_Impl extends FokusOnRoomDatabase {
    /**
     * The column types, NOT NULL flags and primary key here must match the expected TableInfo in
     * onValidateSchema, or every later open fails validation; app_id alone is the key, so there is
     * one row per app id.
     */
    private static final String CREATE_APP_ITEM_TABLE = "CREATE TABLE IF NOT EXISTS `app_item_table` (`app_id` TEXT NOT NULL, `last_opened` INTEGER NOT NULL, `no_of_times_opened` INTEGER NOT NULL, PRIMARY KEY(`app_id`))";
    private static final String IDENTITY_HASH = "5112c4c46b37c288a9f9b01cf9c9028b";

    /**
     * Volatile so the unlocked first read in appItemDao sees an instance that the synchronized
     * block has fully published.
     */
    private volatile AppItemDao _appItemDao;

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // The 1 is the schema version handed to RoomOpenHelper, alongside the identity hash passed
        // as the last argument.
        final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
            @Override
            public void createAllTables(SupportSQLiteDatabase _db) {
                _db.execSQL(CREATE_APP_ITEM_TABLE);
                // The master table stores the identity hash, so a later open can detect a schema
                // that changed without a version change.
                _db.execSQL(RoomMasterTable.CREATE_QUERY);
                _db.execSQL(RoomMasterTable.createInsertQuery(IDENTITY_HASH));
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase _db) {
                _db.execSQL("DROP TABLE IF EXISTS `app_item_table`");
                // mCallbacks is null when the builder added no callbacks; otherwise each one is
                // told about the destruction after the table is gone.
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onDestructiveMigration(_db);
                    }
                }
            }

            @Override
            protected void onCreate(SupportSQLiteDatabase _db) {
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onCreate(_db);
                    }
                }
            }

            @Override
            public void onOpen(SupportSQLiteDatabase _db) {
                // mDatabase is set before the tracker is initialised and callbacks run, since both
                // may issue statements through this database.
                mDatabase = _db;
                internalInitInvalidationTracker(_db);
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onOpen(_db);
                    }
                }
            }

            @Override
            protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
                final HashMap<String, TableInfo.Column> _columns = new HashMap<String, TableInfo.Column>(3);
                // Arguments are name, type, notNull and primary-key position, so app_id is key
                // column 1 and the two counters carry 0, with no default value.
                _columns.put("app_id", new TableInfo.Column("app_id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                _columns.put("last_opened", new TableInfo.Column("last_opened", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columns.put("no_of_times_opened", new TableInfo.Column("no_of_times_opened", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                final TableInfo _expected = new TableInfo("app_item_table", _columns,
                        new HashSet<TableInfo.ForeignKey>(0), new HashSet<TableInfo.Index>(0));
                final TableInfo _existing = TableInfo.read(_db, "app_item_table");
                // Any difference, such as a missing column or last_opened becoming nullable,
                // returns false with the expected and found descriptions for Room's error.
                if (!_expected.equals(_existing)) {
                    return new RoomOpenHelper.ValidationResult(false, "app_item_table(com.evlazo.android.fokusonlibrary.model.AppItem).\n"
                            + " Expected:\n" + _expected + "\n"
                            + " Found:\n" + _existing);
                }
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, IDENTITY_HASH);
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
                .name(configuration.name)
                .callback(_openCallback)
                .build();
        return configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
        final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
        // The empty maps mean no FTS shadow tables or views; observers of app_item_table are
        // notified when its rows change.
        return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "app_item_table");
    }

    @Override
    public void clearAllTables() {
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            super.beginTransaction();
            // Deleting inside a Room transaction commits the emptying as one step.
            _db.execSQL("DELETE FROM `app_item_table`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            // The checkpoint moves write-ahead log pages into the main file, and its cursor is
            // closed at once. VACUUM runs only outside a transaction, where SQLite allows it.
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    @Override
    public AppItemDao appItemDao() {
        // Double-checked locking: the first caller builds AppItemDao_Impl once, and later calls
        // return it without taking the lock.
        if (_appItemDao != null) {
            return _appItemDao;
        } else {
            synchronized (this) {
                if (_appItemDao == null) {
                    _appItemDao = new AppItemDao_Impl(this);
                }
                return _appItemDao;
            }
        }
    }
}
