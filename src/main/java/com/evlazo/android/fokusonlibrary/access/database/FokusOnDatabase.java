/*
 * Creates and upgrades the SQLite database `fokuson.db`, which holds the tables for settings,
 * users, channels, stations, recordings, statistics, products, system properties, favorites,
 * downloads and notifications. SQLiteOpenHelper calls onCreate when the file does not exist yet,
 * and onUpgrade when the stored version is below DB_VERSION_CODE. onCreate builds each table from
 * a base CREATE statement plus ALTER statements that repeat the column additions onUpgrade
 * applies. onUpgrade applies its steps one after another, each guarded by oldVersion. One step
 * rewrites download rows through DownloadTransformer, and another deletes a file from the app's
 * data directory using the Context kept by the constructor.
 */
package com.evlazo.android.fokusonlibrary.access.database;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.evlazo.android.fokusonlibrary.access.model.ContentProviderContractDownloads;
import com.evlazo.android.fokusonlibrary.model.Download;
import com.evlazo.android.fokusonlibrary.transformer.DownloadTransformer;

import java.io.File;
import java.util.ArrayList;

public class FokusOnDatabase extends SQLiteOpenHelper {

    // *********************************************************************
    // TAGs and CONSTANTs
    // *********************************************************************

    private static final String TAG = "FokusOnDatabase";

    /**
     * Schema version stored in the database file. Raising it makes SQLiteOpenHelper call onUpgrade
     * with the stored value as oldVersion. A new schema change therefore needs both a guarded step
     * in onUpgrade for the new number and the same statement in onCreate.
     */
    private final static int DB_VERSION_CODE = 48;

    // *********************************************************************
    // Class VARs
    // *********************************************************************
    private Context mContext;
    /**
     * File name in the app's database directory. It differs from the `fokuson_database` file used
     * by FokusOnRoomDatabase, so the two databases are separate files.
     */
    private static final String DB_NAME = "fokuson.db";

    // *********************************************************************
    // LifeCycle
    // *********************************************************************

    public FokusOnDatabase(Context context) {
        // The null factory selects the default cursor factory. Nothing is opened here: onCreate or
        // onUpgrade runs on the first getWritableDatabase or getReadableDatabase call.
        super(context, DB_NAME, null, DB_VERSION_CODE);
        // Kept only for migrateViewRightFile, which needs the package name and PackageManager
        // during an upgrade and cannot get them from the SQLiteDatabase.
        mContext = context;
    }

    /**
     * Runs only for a database file that does not exist yet. SQLiteOpenHelper wraps it in a
     * transaction, so if any statement throws, no table is kept and the version is not recorded.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.d(TAG, "onCreate!");

        db.execSQL("CREATE TABLE setting (_id INTEGER PRIMARY KEY AUTOINCREMENT, first_run INTEGER, active_userid INTEGER, appversion VARCHAR(250), drm_cas_url VARCHAR(250), drm_cas_id VARCHAR(250), fo_player_version VARCHAR(250), mac_address VARCHAR(250), drm_cas_port INTEGER, autologin INTEGER, portal_client_URL VARCHAR(250) );");
        // These ALTER statements run on a table that is still empty, so their DEFAULT values only
        // affect rows inserted later that omit the column.
        db.execSQL("ALTER TABLE setting ADD COLUMN force_native_rendering INTEGER DEFAULT 0");
        db.execSQL("ALTER TABLE setting ADD COLUMN show_player_streaming_info INTEGER DEFAULT 0");
        db.execSQL("ALTER TABLE setting ADD COLUMN fokuson_version INTEGER DEFAULT 0");
        db.execSQL("ALTER TABLE setting ADD COLUMN rendering_method VARCHAR(250)");
        db.execSQL("ALTER TABLE setting ADD COLUMN portal_client_subpage VARCHAR(250)");
        db.execSQL("ALTER TABLE setting ADD COLUMN decoder_video INTEGER DEFAULT 0");
        db.execSQL("ALTER TABLE setting ADD COLUMN decoder_audio INTEGER DEFAULT 0");
        db.execSQL("ALTER TABLE setting ADD COLUMN redirect_router_url VARCHAR");
        db.execSQL("ALTER TABLE setting ADD COLUMN portal_client_url_modified INTEGER DEFAULT 0");
        db.execSQL("ALTER TABLE setting ADD COLUMN settings_modified INTEGER DEFAULT 0");
        db.execSQL("ALTER TABLE setting ADD COLUMN chromecast_id VARCHAR");
        db.execSQL("ALTER TABLE setting ADD COLUMN native_ui_language VARCHAR");

        // customerno, id and username are UNIQUE, so inserting a second row with the same non-null
        // value fails with a constraint error. SQLite still allows several rows with NULL in a
        // UNIQUE column.
        db.execSQL("CREATE TABLE user (_id INTEGER PRIMARY KEY AUTOINCREMENT, customerno VARCHAR(250) UNIQUE, id VARCHAR(250) UNIQUE, password VARCHAR(250), show_help_on_startup INTEGER, show_power_message_on_startup INTEGER, epg_timestamp INTEGER, username VARCHAR(250) UNIQUE, product_type_network_recording INTEGER DEFAULT 0, streaming_profile VARCHAR(250) );");
        db.execSQL("ALTER TABLE user ADD COLUMN show_fair_warning INTEGER DEFAULT 1");
        db.execSQL("ALTER TABLE user ADD COLUMN device_id INTEGER");
        db.execSQL("ALTER TABLE user ADD COLUMN access_key INTEGER");
        db.execSQL("ALTER TABLE user ADD COLUMN preferred_subtitles VARCHAR");
        db.execSQL("ALTER TABLE user ADD COLUMN age_rating INTEGER DEFAULT 0");
        db.execSQL("ALTER TABLE user ADD COLUMN profile_id INTEGER");
        db.execSQL("ALTER TABLE user ADD COLUMN custom_support_email VARCHAR;");
        db.execSQL("ALTER TABLE user ADD COLUMN custom_url_logo VARCHAR;");
        db.execSQL("ALTER TABLE user ADD COLUMN custom_support_url_page VARCHAR; ");
        db.execSQL("ALTER TABLE user ADD COLUMN custom_support_phone VARCHAR;");

        db.execSQL("CREATE TABLE channels (_id INTEGER PRIMARY KEY AUTOINCREMENT, operator_ref VARCHAR(250), channeltype VARCHAR(250), description VARCHAR(250), icon_ref VARCHAR(250), icon_ext VARCHAR(250), icon_id VARCHAR(250), name VARCHAR(250), epg_station_id INTEGER, update_timestamp INTEGER, sort_order INTEGER, visible INTEGER, program_title_first VARCHAR(250), program_starttime_first INTEGER, program_endtime_first INTEGER, program_title_second VARCHAR(250), program_starttime_second INTEGER, program_endtime_second INTEGER, channel_id VARCHAR(250) );");
        db.execSQL("ALTER TABLE channels ADD COLUMN timeshiftable INTEGER DEFAULT 1");
        db.execSQL("ALTER TABLE channels ADD COLUMN unix_time_start_hour INTEGER DEFAULT 0");
        db.execSQL("ALTER TABLE channels ADD COLUMN parental_lock INTEGER DEFAULT 0");
        // New channel rows that omit channel_lock get the default UNDEFINED. The same default
        // fills existing rows when the column is added by upgrade step 27.
        db.execSQL("ALTER TABLE channels ADD COLUMN channel_lock VARCHAR DEFAULT UNDEFINED");
        db.execSQL("ALTER TABLE channels ADD COLUMN channel_lock_validation_timestamp INTEGER DEFAULT 0");
        db.execSQL("ALTER TABLE channels ADD COLUMN ui_parental_locked INTEGER DEFAULT 0");
        db.execSQL("ALTER TABLE channels ADD COLUMN sort_order_favorites INTEGER DEFAULT 0");
        db.execSQL("ALTER TABLE channels ADD COLUMN visible_favorite INTEGER DEFAULT 1");

        db.execSQL("CREATE TABLE stations (_id INTEGER PRIMARY KEY AUTOINCREMENT, station_id VARCHAR(250), starttime INTEGER, endtime INTEGER, has_image INTEGER, update_timestamp INTEGER, genre VARCHAR(250), title VARCHAR(250), epg_station_id INTEGER, shorttext VARCHAR(250), item_type INTEGER, long_text VARCHAR(250) );");
        db.execSQL("ALTER TABLE stations ADD COLUMN recording INTEGER DEFAULT 0");
        db.execSQL("ALTER TABLE stations ADD COLUMN recordable INTEGER DEFAULT 1");
        db.execSQL("ALTER TABLE stations ADD COLUMN minimum_age INTEGER DEFAULT 0");
        db.execSQL("ALTER TABLE stations ADD COLUMN ui_parental_locked INTEGER DEFAULT 0");
        db.execSQL("ALTER TABLE stations ADD COLUMN channel_id INTEGER");


        db.execSQL("CREATE TABLE recordings (_id INTEGER PRIMARY KEY AUTOINCREMENT, recording_id VARCHAR(250), channel_id INTEGER, program_id INTEGER, recording_type VARCHAR(250), start_time INTEGER, end_time INTEGER, update_timestamp INTEGER, title VARCHAR(250), playable_from INTEGER, duration_seconds INTEGER, start_early_seconds INTEGER, finish_late_seconds INTEGER );");
        db.execSQL("ALTER TABLE recordings ADD COLUMN long_text VARCHAR");
        db.execSQL("ALTER TABLE recordings ADD COLUMN customer_recording_id INTEGER");
        db.execSQL("ALTER TABLE recordings ADD COLUMN minimum_age INTEGER DEFAULT 0");
        db.execSQL("ALTER TABLE recordings ADD COLUMN ui_parental_locked INTEGER DEFAULT 0");
        db.execSQL("ALTER TABLE recordings ADD COLUMN recording_parental_locked VARCHAR DEFAULT UNLOCKED");
        db.execSQL("ALTER TABLE recordings ADD COLUMN status VARCHAR");

        db.execSQL("CREATE TABLE statistics (_id INTEGER PRIMARY KEY  AUTOINCREMENT, ref VARCHAR, name VARCHAR, type VARCHAR, time INTEGER, duration INTEGER, extra VARCHAR)");
        db.execSQL("ALTER TABLE statistics ADD COLUMN allow_submission INTEGER DEFAULT 1");
        db.execSQL("ALTER TABLE statistics ADD COLUMN update_timestamp INTEGER DEFAULT 0");

        db.execSQL("CREATE TABLE products (_id INTEGER PRIMARY KEY  AUTOINCREMENT, operatorRef VARCHAR, starttime INTEGER, count INTEGER, variantRef VARCHAR, productoperatorRef INTEGER, productproductType VARCHAR, variantName VARCHAR)");

        // IF NOT EXISTS matches the upgrade steps for versions 23 and 24, which both issue this
        // statement, so repeating it never fails on an existing table.
        db.execSQL("CREATE TABLE IF NOT EXISTS systemproperties (_id INTEGER PRIMARY KEY AUTOINCREMENT, property_key VARCHAR, property_value VARCHAR, sort_order INTEGER)");

        db.execSQL("CREATE TABLE favorites (_id INTEGER PRIMARY KEY AUTOINCREMENT, favorite_id INTEGER, selected INTEGER, sort_oder INTEGER, update_timestamp INTEGER, channel_type VARCHAR(250), name VARCHAR(250));");
        db.execSQL("CREATE TABLE favoritelists (_id INTEGER PRIMARY KEY AUTOINCREMENT, channel_id INTEGER, sort_order INTEGER DEFAULT 0, favorite_id INTEGER DEFAULT 0, update_timestamp INTEGER);");

        // Holds one row per downloaded asset. Since version 44, each cover image has its own row
        // sharing the uuid of its download (see migrateOldDownloads).
        db.execSQL("CREATE TABLE downloads (_id INTEGER PRIMARY KEY AUTOINCREMENT, assetLocalPath VARCHAR(250), downloadProgress INTEGER, downloadStatus INTEGER, duration INTEGER, expires INTEGER, downloads_id VARCHAR(250), imageId VARCHAR(250), imageAssetLocalPath VARCHAR(250), imageUrl VARCHAR(250), imageAssetUrl VARCHAR(250), lastPosition INTEGER, lastViewed INTEGER, metadata VARCHAR(250), originUrl VARCHAR(250), size INTEGER, title VARCHAR(250), uuid VARCHAR(250), type VARCHAR(250));");
        db.execSQL("ALTER TABLE downloads ADD COLUMN extension VARCHAR(250)");
        db.execSQL("ALTER TABLE downloads ADD COLUMN filename VARCHAR(250)");

        db.execSQL("CREATE TABLE notifications (_id INTEGER PRIMARY KEY AUTOINCREMENT, notification_id VARCHAR(250), notification_title VARCHAR(250), notification_description VARCHAR(250), notification_date INTEGER, notification_request_code INTEGER );");

    }

    /**
     * Each `if (oldVersion < N)` block moves the schema from version N-1 to N. None of them
     * returns, so an old install runs every later block in ascending order. For example,
     * oldVersion 40 runs the blocks for 41 through 48. The order matters: step 44 alters the
     * downloads table created in step 42, and step 6 alters the recordings table created in step
     * 3. newVersion is only logged. Any exception in a step rolls back the whole upgrade
     * transaction and leaves the stored version unchanged.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.e(TAG, String.format("FokusOnDatabase.onUpgrade (%d -> %d)", oldVersion, newVersion));


        if(oldVersion < 2){
            // The statement has no WHERE clause, so active_userid becomes 0 in every setting row.
            db.execSQL("UPDATE setting SET active_userid = 0");
        }


        if(oldVersion < 3){
            // Must run before the later recordings steps (6, 8, 31, 32, 36), which add columns to
            // this table.
            db.execSQL("CREATE TABLE recordings (_id INTEGER PRIMARY KEY AUTOINCREMENT, recording_id VARCHAR(250), channel_id INTEGER, program_id INTEGER, recording_type VARCHAR(250), start_time INTEGER, end_time INTEGER, update_timestamp INTEGER, title VARCHAR(250), playable_from INTEGER, duration_seconds INTEGER, start_early_seconds INTEGER, finish_late_seconds INTEGER );");
        }

        if(oldVersion < 4){
            db.execSQL("ALTER TABLE user ADD COLUMN product_type_network_recording INTEGER DEFAULT 0");
        }

        if(oldVersion < 5){
            db.execSQL("ALTER TABLE setting ADD COLUMN force_native_rendering INTEGER DEFAULT 0");
        }

        if(oldVersion < 6){
            db.execSQL("ALTER TABLE recordings ADD COLUMN long_text VARCHAR");
        }

        if(oldVersion < 8){
            db.execSQL("ALTER TABLE recordings ADD COLUMN customer_recording_id INTEGER");
        }

        if(oldVersion < 9){
            db.execSQL("ALTER TABLE stations ADD COLUMN recording INTEGER DEFAULT 0");
        }

        if(oldVersion < 10){
            // Creates statistics before steps 11 and 12 add allow_submission and update_timestamp.
            // Existing rows then get those columns' defaults, 1 and 0.
            db.execSQL("CREATE TABLE statistics (_id INTEGER PRIMARY KEY  AUTOINCREMENT, ref VARCHAR, name VARCHAR, type VARCHAR, time INTEGER, duration INTEGER, extra VARCHAR)");
        }

        if(oldVersion < 11){
            db.execSQL("ALTER TABLE statistics ADD COLUMN allow_submission INTEGER DEFAULT 1");
        }

        if(oldVersion < 12){
            db.execSQL("ALTER TABLE statistics ADD COLUMN update_timestamp INTEGER DEFAULT 0");
        }

        if(oldVersion < 13){
            db.execSQL("CREATE TABLE products (_id INTEGER PRIMARY KEY  AUTOINCREMENT, operatorRef VARCHAR, starttime INTEGER, count INTEGER, variantRef VARCHAR, productoperatorRef INTEGER, productproductType VARCHAR, variantName VARCHAR)");
        }

        if(oldVersion < 14){
            db.execSQL("ALTER TABLE setting ADD COLUMN show_player_streaming_info INTEGER DEFAULT 0");
        }

        if(oldVersion < 15){
            db.execSQL("ALTER TABLE channels ADD COLUMN timeshiftable INTEGER DEFAULT 1");
        }

        if(oldVersion < 16){
            db.execSQL("ALTER TABLE stations ADD COLUMN recordable INTEGER DEFAULT 1");
        }

        if(oldVersion < 18){
            db.execSQL("ALTER TABLE channels ADD COLUMN unix_time_start_hour INTEGER DEFAULT 0");
        }

        if(oldVersion < 19){
            db.execSQL("ALTER TABLE user ADD COLUMN show_fair_warning INTEGER DEFAULT 1");
        }

        if(oldVersion < 20){
            db.execSQL("ALTER TABLE setting ADD COLUMN fokuson_version INTEGER DEFAULT 0");
        }

        if(oldVersion < 21){
            db.execSQL("ALTER TABLE user ADD COLUMN device_id INTEGER");
            db.execSQL("ALTER TABLE user ADD COLUMN access_key INTEGER");
        }

        if(oldVersion < 22){
            db.execSQL("ALTER TABLE user ADD COLUMN preferred_subtitles VARCHAR");
        }

        // Both blocks for version 23 run for any oldVersion below 23. The second uses IF NOT
        // EXISTS, and step 24 repeats the same statement, so the table is created once and the
        // repeat is harmless.
        if(oldVersion < 23){
            db.execSQL("ALTER TABLE setting ADD COLUMN rendering_method VARCHAR(250)");
        }

        if(oldVersion < 23){
            db.execSQL("CREATE TABLE IF NOT EXISTS systemproperties (_id INTEGER PRIMARY KEY AUTOINCREMENT, property_key VARCHAR, property_value VARCHAR, sort_order INTEGER)");
        }

        if(oldVersion < 24){
            db.execSQL("ALTER TABLE channels ADD COLUMN parental_lock INTEGER DEFAULT 0");
            db.execSQL("CREATE TABLE IF NOT EXISTS systemproperties (_id INTEGER PRIMARY KEY AUTOINCREMENT, property_key VARCHAR, property_value VARCHAR, sort_order INTEGER)");
        }

        if(oldVersion < 25){
            db.execSQL("ALTER TABLE user ADD COLUMN age_rating INTEGER DEFAULT 0");
        }

        if(oldVersion < 26){
            db.execSQL("ALTER TABLE user ADD COLUMN profile_id INTEGER");
        }

        if(oldVersion < 27){
            // Adding a column with a DEFAULT fills every existing channel row with UNDEFINED. The
            // same applies to the other defaults in these steps, for example timeshiftable 1 or
            // parental_lock 0.
            db.execSQL("ALTER TABLE channels ADD COLUMN channel_lock VARCHAR DEFAULT UNDEFINED");
        }

        if(oldVersion < 28){
            db.execSQL("ALTER TABLE channels ADD COLUMN channel_lock_validation_timestamp INTEGER DEFAULT 0");
        }

        if(oldVersion < 29){
            db.execSQL("ALTER TABLE stations ADD COLUMN minimum_age INTEGER DEFAULT 0");
        }

        if(oldVersion < 30){
            db.execSQL("ALTER TABLE channels ADD COLUMN ui_parental_locked INTEGER DEFAULT 0");
            db.execSQL("ALTER TABLE stations ADD COLUMN ui_parental_locked INTEGER DEFAULT 0");
        }

        if(oldVersion < 31){
            db.execSQL("ALTER TABLE recordings ADD COLUMN minimum_age INTEGER DEFAULT 0");
            db.execSQL("ALTER TABLE recordings ADD COLUMN ui_parental_locked INTEGER DEFAULT 0");
        }

        if(oldVersion < 32){
            db.execSQL("ALTER TABLE recordings ADD COLUMN recording_parental_locked VARCHAR DEFAULT UNLOCKED");
        }

        if(oldVersion < 33){
            // The new column is NULL on every existing station row, and the delete that follows
            // removes all station rows, so no row is left without a channel_id.
            db.execSQL("ALTER TABLE stations ADD COLUMN channel_id INTEGER");

            db.execSQL("delete from stations");
        }

        if(oldVersion < 34){
            db.execSQL("ALTER TABLE channels ADD COLUMN sort_order_favorites INTEGER DEFAULT 0");
            db.execSQL("ALTER TABLE channels ADD COLUMN visible_favorite INTEGER DEFAULT 1");
        }

        if(oldVersion < 35){
            // favorites and favoritelists first appear at version 35. Neither table is altered by
            // any later step.
            db.execSQL("CREATE TABLE favorites (_id INTEGER PRIMARY KEY AUTOINCREMENT, favorite_id INTEGER, selected INTEGER, sort_oder INTEGER, update_timestamp INTEGER, channel_type VARCHAR(250), name VARCHAR(250));");
            db.execSQL("CREATE TABLE favoritelists (_id INTEGER PRIMARY KEY AUTOINCREMENT, channel_id INTEGER, sort_order INTEGER DEFAULT 0, favorite_id INTEGER DEFAULT 0, update_timestamp INTEGER);");
        }

        if(oldVersion < 36){
            db.execSQL("ALTER TABLE recordings ADD COLUMN status VARCHAR");
        }

        if(oldVersion < 37){
            db.execSQL("ALTER TABLE setting ADD COLUMN portal_client_subpage VARCHAR(250)");
        }

        if(oldVersion < 38){
            db.execSQL("ALTER TABLE setting ADD COLUMN decoder_video INTEGER DEFAULT 0");
            db.execSQL("ALTER TABLE setting ADD COLUMN decoder_audio INTEGER DEFAULT 0");
        }

        if(oldVersion < 39){
            db.execSQL("ALTER TABLE setting ADD COLUMN redirect_router_url VARCHAR");
        }

        if(oldVersion < 40){
            db.execSQL("ALTER TABLE user ADD COLUMN custom_support_email VARCHAR;");
            db.execSQL("ALTER TABLE user ADD COLUMN custom_url_logo VARCHAR;");
            db.execSQL("ALTER TABLE user ADD COLUMN custom_support_url_page VARCHAR; ");
            db.execSQL("ALTER TABLE user ADD COLUMN custom_support_phone VARCHAR;");
        }

        if(oldVersion < 41){
            db.execSQL("ALTER TABLE setting ADD COLUMN portal_client_url_modified INTEGER DEFAULT 0");
        }

        if(oldVersion < 42){
            db.execSQL("CREATE TABLE downloads (_id INTEGER PRIMARY KEY AUTOINCREMENT, assetLocalPath VARCHAR(250), downloadProgress INTEGER, downloadStatus INTEGER, duration INTEGER, expires INTEGER, downloads_id VARCHAR(250), imageId VARCHAR(250), imageAssetLocalPath VARCHAR(250), imageUrl VARCHAR(250), imageAssetUrl VARCHAR(250), lastPosition INTEGER, lastViewed INTEGER, metadata VARCHAR(250), originUrl VARCHAR(250), size INTEGER, title VARCHAR(250), uuid VARCHAR(250), type VARCHAR(250));");
        }

        if(oldVersion < 43){
            db.execSQL("ALTER TABLE setting ADD COLUMN settings_modified INTEGER DEFAULT 0");
        }

        if(oldVersion < 44){
            // The columns are added before migrateOldDownloads runs, because the cover rows it
            // inserts set a filename and an extension.
            db.execSQL("ALTER TABLE downloads ADD COLUMN extension VARCHAR(250)");
            db.execSQL("ALTER TABLE downloads ADD COLUMN filename VARCHAR(250)");

            // Runs inside the upgrade transaction. If an insert inside it throws, the whole
            // upgrade rolls back, including the two ALTER statements above.
            migrateOldDownloads(db);
        }

        if(oldVersion < 45){
            db.execSQL("ALTER TABLE setting ADD COLUMN chromecast_id VARCHAR");
        }

        if(oldVersion < 46){
            db.execSQL("CREATE TABLE notifications (_id INTEGER PRIMARY KEY AUTOINCREMENT, notification_id VARCHAR(250), notification_title VARCHAR(250), notification_description VARCHAR(250), notification_date INTEGER, notification_request_code INTEGER );");
        }

        if(oldVersion < 47){
            // Uses the stored Context instead of db. All exceptions are caught inside the method,
            // so a failed file deletion does not abort the upgrade.
            migrateViewRightFile(mContext);
        }

        if(oldVersion < 48){
            // This is the highest step and equals DB_VERSION_CODE. A future version continues the
            // chain with a new block after this one.
            db.execSQL("ALTER TABLE setting ADD COLUMN native_ui_language VARCHAR");
        }

    }


    /**
     * Removes rows titled `avatar`, then reads every remaining download into memory before
     * inserting anything. Because of this order the cursor is closed before any write, and the
     * cover rows being added are never read back and duplicated. For example, 3 remaining
     * downloads produce 3 new cover rows, leaving 6 rows in the table.
     */
    private void migrateOldDownloads(SQLiteDatabase db) {

        // delete avatar object
        db.delete("downloads", "title=?", new String[]{"avatar"});

        // The null selection reads every row, limited to the columns in
        // ContentProviderContractDownloads.PROJECTION. Each row is then turned into a Download by
        // the transformer.
        Cursor cursor = db.query("downloads", ContentProviderContractDownloads.PROJECTION, null, null, null, null, null, null);
        DownloadTransformer downloadTransformer = new DownloadTransformer();
        // If the cursor is null, no cover rows are added, and only the avatar deletion above takes
        // effect.
        if (cursor != null) {
            ArrayList<Download> downloads = new ArrayList<>();
            while (cursor.moveToNext()) {
                Download download = downloadTransformer.cursorToDownload(cursor);
                downloads.add(download);
            }
            cursor.close();

            // add a separate cover image entry for every existing download
            for (Download download : downloads) {
                // The cover's main fields take the source's image fields: image local path becomes
                // assetLocalPath, image asset URL becomes asset URL, image id becomes id, and
                // image URL becomes originUrl. Expiry, duration, metadata, last position and uuid
                // are copied unchanged. The shared uuid is what ties a cover to its download.
                Download cover = new Download();
                cover.setExpire(download.getExpire());
                cover.setFilename("cover");
                cover.setExtension("jpeg");
                cover.setType("image");
                cover.setTitle("image");
                cover.setAssetLocalPath(download.getImageAssetLocalPath());
                cover.setDownloadManagerStatus(0);
                cover.setDuration(download.getDuration());
                cover.setAssetUrl(download.getImageAssetUrl());
                // The cover is written as already downloaded: progress 100 with download manager
                // status 0.
                cover.setDownloadProgress(100);
                cover.setId(download.getImageId());
                cover.setMetadata(download.getMetadata());
                cover.setLastPosition(download.getLastPosition());
                cover.setUuid(download.getUuid());
                cover.setOriginUrl(download.getImageUrl());
                ContentValues values = downloadTransformer.downloadToContentValue(cover);
                // insertOrThrow throws on failure instead of returning -1. The exception leaves
                // onUpgrade, and the upgrade transaction rolls back.
                db.insertOrThrow("downloads", null, values);
            }
        }
    }

    /**
     * Acts only when the package name equals, ignoring case, one of the two names compared below.
     * It deletes `vstore.dat` from the app's data directory if that path exists and is a regular
     * file. Any exception is logged and not rethrown.
     */
    private void migrateViewRightFile(Context context){
        String packageName = context.getPackageName();
        if (packageName.equalsIgnoreCase("de.tks.phone") || packageName.equalsIgnoreCase("de.tks.tablet")){
            try {
                PackageManager pm = context.getPackageManager();

                // Fallback path, used when the PackageManager lookup below throws
                // NameNotFoundException, which the empty catch swallows.
                String dataDir = "/data/data/" + packageName;
                try {
                    dataDir = pm.getPackageInfo(packageName, 0).applicationInfo.dataDir;
                }
                catch (PackageManager.NameNotFoundException e){
                }

                String fileLocation = dataDir + File.separator + "vstore.dat";
                File f = new File(fileLocation);
                if (f.exists() && f.isFile()){
                    // delete returns false when the file could not be removed. The result is only
                    // logged, and the upgrade goes on either way.
                    boolean result = f.delete();
                    Log.e(TAG, "Migration successfull. Delete result: " + result);
                }
            } catch (Exception e){
                Log.e(TAG, "Could not delete vStore.dat");
            }
        }
    }
}
