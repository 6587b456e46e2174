/*
 * Exposes a SQLite database through Android content URIs. A static UriMatcher maps path patterns
 * under an authority resolved at class load to integer codes, and query, insert, bulkInsert,
 * update and delete each switch on that code to pick a table or join. onCreate opens the database
 * and writes the app settings, so the database field is set before any other call. Every
 * successful write notifies observers of a URI, and the cursors returned by query are registered
 * for notification on the requested URI. Station queries are copied into an in-memory cursor that
 * gets an extra divider row before the first program of each day.
 */
package com.evlazo.android.fokusonlibrary.access.contentprovider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.util.Log;

import com.evlazo.android.fokusonlibrary.access.database.FokusOnDatabase;
import com.evlazo.android.fokusonlibrary.service.AppCreationService;
import com.evlazo.android.fokusonlibrary.transformer.ProgramTransformer;
import com.evlazo.android.fokusonlibrary.util.Util;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class FokusOnContentProvider extends ContentProvider {
    /**
     * Resolved by initAuthority during static initialization, before the static block below
     * registers every pattern under it; changing the order of these declarations would register
     * the patterns under a null authority.
     */
    public static final String AUTHORITY = initAuthority();
    /**
     * Collection URIs use multiples of ten and their single-row forms add one. delete, insert and
     * update have no case for any single-row code, so a URI such as user/5 reaches their default
     * branch and throws; only query handles CHANNEL_ID and PROGRAM_ID.
     */
    private static final int SETTING = 10;
    private static final int USER = 20;
    private static final int USER_ID = 21;
    private static final int CHANNEL = 30;
    private static final int CHANNEL_ID = 31;
    private static final int PROGRAM = 40;
    private static final int PROGRAM_ID = 41;
    private static final int RECORDING = 50;
    private static final int RECORDING_ID = 51;
    private static final int STATISTICS = 60;
    private static final int STATISTICS_ID = 61;
    private static final int PRODUCTS = 70;
    private static final int PRODUCTS_ID = 71;
    private static final int PROPERTIES = 80;
    private static final int FAVORITES = 90;
    private static final int FAVORITES_ID = 91;
    private static final int FAVORITECHANNELS = 100;
    private static final int DOWNLOADS = 120;
    private static final int NOTIFICATIONS = 130;

    private static final String TAG = FokusOnContentProvider.class.getSimpleName();

    /**
     * The root node is NO_MATCH, so match returns -1 for an unregistered URI, and each switch
     * sends that value to its default branch.
     */
    private static final UriMatcher sURIMatcher = new UriMatcher(
            UriMatcher.NO_MATCH);

    private FokusOnDatabase mFokusOnDatabase;

    /**
     * Loads the class by name through this class's own loader and reads its static
     * CONTENT_AUTHORITY field by reflection. If the class or field is absent or inaccessible, the
     * exception is logged and the built-in default string is returned.
     */
    public static String initAuthority() {
        String className = "client.provider.FokusOnContentProvider";
        String AUTHORITY = "com.evlazo.tablet.fokusonlibrary.contentprovider.FokusOnContentProvider";
        try {
            Class tabletContentProviderClazz = FokusOnContentProvider.class.getClassLoader().loadClass(className);
            Field tabletContentProviderField = tabletContentProviderClazz.getDeclaredField("CONTENT_AUTHORITY");

            // get(null) is valid only because the field is static; there is no instance to read it
            // from.
            AUTHORITY = tabletContentProviderField.get(null).toString();

            return AUTHORITY;

        } catch (ClassNotFoundException e) {
            Log.e(TAG, "Exception", e);
        } catch (NoSuchFieldException e) {
            Log.e(TAG, "Exception", e);
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "Exception", e);
        } catch (IllegalAccessException e) {
            Log.e(TAG, "Exception", e);
        }

        return AUTHORITY;
    }

    static {
        // The "#" wildcard matches only a numeric segment. "user/abc" therefore matches nothing
        // and falls to the default branches.
        sURIMatcher.addURI(AUTHORITY, "user", USER);
        sURIMatcher.addURI(AUTHORITY, "user/#", USER_ID);
        sURIMatcher.addURI(AUTHORITY, "setting", SETTING);
        sURIMatcher.addURI(AUTHORITY, "channels", CHANNEL);
        sURIMatcher.addURI(AUTHORITY, "channels/#", CHANNEL_ID);
        sURIMatcher.addURI(AUTHORITY, "stations", PROGRAM);
        sURIMatcher.addURI(AUTHORITY, "stations/#", PROGRAM_ID);
        sURIMatcher.addURI(AUTHORITY, "recordings", RECORDING);
        sURIMatcher.addURI(AUTHORITY, "recordings/#", RECORDING_ID);
        sURIMatcher.addURI(AUTHORITY, "statistics", STATISTICS);
        sURIMatcher.addURI(AUTHORITY, "statistics/#", STATISTICS_ID);
        sURIMatcher.addURI(AUTHORITY, "products", PRODUCTS);
        sURIMatcher.addURI(AUTHORITY, "products/#", PRODUCTS_ID);
        sURIMatcher.addURI(AUTHORITY, "properties", PROPERTIES);
        sURIMatcher.addURI(AUTHORITY, "favorites", FAVORITES);
        sURIMatcher.addURI(AUTHORITY, "favorites/#", FAVORITES_ID);
        sURIMatcher.addURI(AUTHORITY, "favoritechannels", FAVORITECHANNELS);
        sURIMatcher.addURI(AUTHORITY, "downloads", DOWNLOADS);
        sURIMatcher.addURI(AUTHORITY, "notifications", NOTIFICATIONS);
        // The item form is mapped to the same code as the collection. An ID here is ignored, and
        // only the caller's selection limits which rows are affected.
        sURIMatcher.addURI(AUTHORITY, "notifications/#", NOTIFICATIONS);
    }

    @Override
    public boolean onCreate() {
        // getWritableDatabase forces the database to be opened or created when the provider
        // starts, so createAppSettings receives a usable handle.
        mFokusOnDatabase = new FokusOnDatabase(getContext());
        SQLiteDatabase fokusOnDB = mFokusOnDatabase.getWritableDatabase();

        new AppCreationService().createAppSettings(fokusOnDB);

        return false;
    }

    @Override
    public String getType(Uri uri) {
        switch (sURIMatcher.match(uri)) {
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // The selection and its arguments are passed through unchanged. A null selection therefore
        // deletes every row of the mapped table.
        SQLiteDatabase db = mFokusOnDatabase.getWritableDatabase();
        int numOfRowsAffected = 0;
        switch (sURIMatcher.match(uri)) {
            case SETTING:
                numOfRowsAffected = db.delete("setting", selection, selectionArgs);
                break;
            case USER:
                numOfRowsAffected = db.delete("user", selection, selectionArgs);
                break;
            case CHANNEL:
                numOfRowsAffected = db.delete("channels", selection, selectionArgs);
                break;
            case PROGRAM:
                numOfRowsAffected = db.delete("stations", selection, selectionArgs);
                break;
            case RECORDING:
                numOfRowsAffected = db.delete("recordings", selection, selectionArgs);
                break;
            case STATISTICS:
                numOfRowsAffected = db.delete("statistics", selection, selectionArgs);
                break;
            case PRODUCTS:
                numOfRowsAffected = db.delete("products", selection, selectionArgs);
                break;
            case PROPERTIES:
                numOfRowsAffected = db.delete("systemproperties", selection, selectionArgs);
                break;
            case FAVORITES:
                numOfRowsAffected = db.delete("favorites", selection, selectionArgs);
                break;
            case FAVORITECHANNELS:
                numOfRowsAffected = db.delete("favoritelists", selection, selectionArgs);
                break;
            case DOWNLOADS:
                numOfRowsAffected = db.delete("downloads", selection, selectionArgs);
                break;
            case NOTIFICATIONS:
                numOfRowsAffected = db.delete("notifications", selection, selectionArgs);
                break;
            default:
                throw new IllegalArgumentException(
                        "Unknown URI (Did you remember the switch case break? "
                                + uri);
        }
        // Reached only after a matched case. An unknown URI throws first, so no observer is
        // notified for it.
        getContext().getContentResolver().notifyChange(uri, null);
        return numOfRowsAffected;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // insertOrThrow raises an SQLException on failure instead of returning -1, so id holds a
        // real row id whenever the switch completes.
        SQLiteDatabase db = mFokusOnDatabase.getWritableDatabase();
        long id = 0;
        switch (sURIMatcher.match(uri)) {
            case SETTING:
                id = db.insertOrThrow("setting", null,
                        values);
                break;
            case CHANNEL:
                id = db.insertOrThrow("channels", null,
                        values);
                break;
            case PROGRAM:
                id = db.insertOrThrow("stations", null,
                        values);
                break;
            case RECORDING:
                id = db.insertOrThrow("recordings", null,
                        values);
                break;
            case USER:
                id = db.insertOrThrow("user", null,
                        values);
                break;
            case STATISTICS:
                id = db.insertOrThrow("statistics", null,
                        values);
                break;
            case PRODUCTS:
                id = db.insertOrThrow("products", null,
                        values);
                break;
            case PROPERTIES:
                id = db.insertOrThrow("systemproperties", null,
                        values);
                break;
            case FAVORITES:
                id = db.insertOrThrow("favorites", null,
                        values);
                break;
            case FAVORITECHANNELS:
                id = db.insertOrThrow("favoritelists", null,
                        values);
                break;
            case DOWNLOADS:
                id = db.insertOrThrow("downloads", null,
                        values);
                break;
            case NOTIFICATIONS:
                id = db.insertOrThrow("notifications", null,
                        values);
                break;
            default:
                throw new IllegalArgumentException(
                        "Unknown URI (Did you remember the switch case break? "
                                + uri);
        }
        // For example, a channel inserted with row id 7 yields ".../channels/7". The notification
        // targets that item URI, and cursors registered on ".../channels" still receive it because
        // setNotificationUri watches descendant URIs.
        Uri insertedUri = ContentUris.withAppendedId(uri, id);
        getContext().getContentResolver().notifyChange(insertedUri, null);
        return insertedUri;
    }

    /**
     * Accepts only the stations collection; every other URI throws without touching the database.
     */
    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        int numInserted = 0;
        switch (sURIMatcher.match(uri)) {
            case PROGRAM:
                // all rows are inserted in a single transaction
                SQLiteDatabase db = mFokusOnDatabase.getWritableDatabase();
                // All rows share one transaction. Any exception thrown in the loop skips
                // setTransactionSuccessful, so endTransaction in the finally block rolls back
                // every row inserted so far.
                db.beginTransaction();
                try {
                    for (ContentValues val : values) {
                        long id = db.insertOrThrow("stations", null, val);
                        // Defensive check on the returned row id. Throwing here aborts the whole
                        // batch through the rollback described above.
                        if (id <= 0) {
                            throw new IllegalArgumentException("Failed to insert row into "
                                    + uri);
                        }
                    }
                    db.setTransactionSuccessful();
                    // Sent before endTransaction commits, inside the try block. A failed batch
                    // therefore sends no notification.
                    getContext().getContentResolver().notifyChange(uri, null);
                } finally {

                    db.endTransaction();
                }
                // Counts the input array rather than individual inserts, which is exact because
                // any failed row throws. An empty array commits nothing, notifies, and returns 0.
                numInserted = values.length;
                break;
            default:
                throw new IllegalArgumentException(
                        "Unknown URI (Did you remember the switch case break? "
                                + uri);
        }
        return numInserted;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        // Uses the same table mapping as delete. A null selection updates every row of the table.
        SQLiteDatabase db = mFokusOnDatabase.getWritableDatabase();
        int updatedRows = 0;
        switch (sURIMatcher.match(uri)) {
            case SETTING:
                updatedRows = db.update("setting", values,
                        selection, selectionArgs);
                break;
            case CHANNEL:
                updatedRows = db.update("channels", values,
                        selection, selectionArgs);
                break;
            case PROGRAM:
                updatedRows = db.update("stations", values,
                        selection, selectionArgs);
                break;
            case RECORDING:
                updatedRows = db.update("recordings", values,
                        selection, selectionArgs);
                break;
            case USER:
                updatedRows = db.update("user", values,
                        selection, selectionArgs);
                break;
            case STATISTICS:
                updatedRows = db.update("statistics", values,
                        selection, selectionArgs);
                break;
            case PRODUCTS:
                updatedRows = db.update("products", values,
                        selection, selectionArgs);
                break;
            case PROPERTIES:
                updatedRows = db.update("systemproperties", values,
                        selection, selectionArgs);
                break;
            case FAVORITES:
                updatedRows = db.update("favorites", values,
                        selection, selectionArgs);
                break;
            case FAVORITECHANNELS:
                updatedRows = db.update("favoritelists", values,
                        selection, selectionArgs);
                break;
            case DOWNLOADS:
                updatedRows = db.update("downloads", values,
                        selection, selectionArgs);
                break;
            case NOTIFICATIONS:
                updatedRows = db.update("notifications", values,
                        selection, selectionArgs);
                break;
            default:
                throw new IllegalArgumentException(
                        "Unknown URI (Did you remember the switch case break? "
                                + uri);
        }
        getContext().getContentResolver().notifyChange(uri, null);
        return updatedRows;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();

        switch (sURIMatcher.match(uri)) {
            case USER:
                // LEFT JOIN keeps every user row. Setting columns are filled only for the user
                // whose _id equals active_userid and are null for the others.
                builder.setTables("user LEFT JOIN setting ON (user._id=setting.active_userid)");
                break;
            case CHANNEL:
                builder.setTables("channels");
                break;
            case PROGRAM:
                // This branch runs its own query and returns early, bypassing the shared query and
                // notification code at the end of the method.
                builder.setTables("stations");

                Cursor cursor = builder.query(
                        mFokusOnDatabase.getReadableDatabase(), projection,
                        selection, selectionArgs, null, null, sortOrder);

                // The copy uses the same column names as the source cursor, so both row helpers
                // can copy values column by column.
                MatrixCursor matrixCursor = new MatrixCursor(cursor.getColumnNames());

                ProgramTransformer programTransformer = new ProgramTransformer();

                // The pattern is formatted in UTC after the offset from getDateWithTimezoneOffset
                // has been added, so dates are grouped by the shifted clock. For example, a start
                // of 23:30 UTC with a +2h offset becomes 01:30 and is counted under the next date.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault());
                sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
                String previousDate = "";

                // a section divider row is inserted before the first program of each day
                while (cursor.moveToNext()) {
                    Date date = getDateWithTimezoneOffset(programTransformer.cursorToProgram(cursor).getStartTime());

                    String formattedDate = sdf.format(date);

                    // The projection must include item_type. A divider is added only for rows
                    // whose item_type is 1, and previousDate advances only then. So rows of type 1
                    // on days A, A, B produce divider, A, A, divider, B, while a new day that
                    // starts with another type does not count as seen.
                    if (!formattedDate.equals(previousDate) && cursor.getInt(cursor.getColumnIndex("item_type")) == 1) {
                        insertProgramSectionRow(cursor, matrixCursor);
                        previousDate = formattedDate;
                    }

                    insertProgramRow(cursor, matrixCursor);
                }
                // Every row has already been copied into matrixCursor, so the database cursor can
                // be released before returning.
                cursor.close();

                // Registering the in-memory copy lets observers of this URI re-query when station
                // data changes.
                matrixCursor.setNotificationUri(getContext().getContentResolver(), uri);

                return matrixCursor;
            case RECORDING:
                // INNER JOIN drops recordings whose channel_id has no matching row in channels.
                builder.setTables("recordings INNER JOIN channels ON (recordings.channel_id=channels.channel_id)");
                break;
            case STATISTICS:
                builder.setTables("statistics");
                break;
            case PRODUCTS:
                builder.setTables("products");
                break;
            case PROPERTIES:
                builder.setTables("systemproperties");
                break;
            case SETTING:
                builder.setTables("setting");
                break;
            case FAVORITES:
                builder.setTables("favorites");
                break;
            case FAVORITECHANNELS:
                // LEFT OUTER JOIN keeps favorite list rows even when no favorites row has the same
                // favorite_id.
                builder.setTables("favoritelists LEFT OUTER JOIN favorites ON favoritelists.favorite_id=favorites.favorite_id");
                break;
            case DOWNLOADS:
                builder.setTables("downloads");
                break;
            case NOTIFICATIONS:
                builder.setTables("notifications");
                break;
            case CHANNEL_ID:
                // The "#" pattern guarantees the segment is numeric, so only digits are
                // concatenated here. appendWhere is combined with the caller's selection using
                // AND.
                builder.appendWhere("_id="
                        + uri.getLastPathSegment());
                builder.setTables("channels");
                break;
            case PROGRAM_ID:
                builder.appendWhere("_id="
                        + uri.getLastPathSegment());
                builder.setTables("stations");
                break;
            default:
                throw new IllegalArgumentException(
                        "Unknown URI (Did you remember the switch case break? "
                                + uri);
        }

        // Shared path for every case that breaks out of the switch; only PROGRAM returns before
        // reaching it.
        Cursor cursor = builder.query(
                mFokusOnDatabase.getReadableDatabase(), projection,
                selection, selectionArgs, null, null, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    /**
     * Adds Util's offset in milliseconds to the given Date in place and returns that same object,
     * so the caller's Date is changed.
     */
    public Date getDateWithTimezoneOffset(Date date) {
        date.setTime(date.getTime() + Util.getTimeZoneOffsetInMiliseconds());
        return date;
    }

    /**
     * Builds a divider row from the current program row. item_type becomes "4", long_text and
     * genre become "SECTIONDIVIDER", and every other column copies the program's value, so the
     * divider carries the same start time as the program that follows it.
     */
    private void insertProgramSectionRow(Cursor cursor, MatrixCursor matrixCursor) {
        String[] columns = cursor.getColumnNames();
        String[] row = new String[columns.length];
        for (int i = 0, length = columns.length; i < length; i++) {

            if (columns[i].equals("item_type")) {
                row[i] = "4";

            } else if (columns[i].equals("long_text") || columns[i].equals("genre")) {
                row[i] = "SECTIONDIVIDER";

            } else {
                row[i] = cursor.getString(cursor.getColumnIndex(columns[i]));
            }
        }
        matrixCursor.addRow(row);

    }

    /**
     * Copies the current row unchanged, reading each column as a string by name.
     */
    private void insertProgramRow(Cursor cursor, MatrixCursor matrixCursor) {
        String[] columns = cursor.getColumnNames();
        String[] row = new String[columns.length];
        for (int i = 0, length = columns.length; i < length; i++) {
            row[i] = cursor.getString(cursor.getColumnIndex(columns[i]));
        }
        matrixCursor.addRow(row);
    }
}
