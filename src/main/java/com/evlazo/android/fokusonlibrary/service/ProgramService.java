/*
 * Keeps a content provider's table of program-guide rows in step with an EPG web service, one
 * channel at a time. loadChannelListPrograms queues a Volley GET for one station with the active
 * user attached and passes the response to the caller's listeners; the caller then writes rows
 * through the insert, bulk insert and update methods here. Each row has an item type: type 1 is a
 * program, and types 2 and 3 are extra per-channel rows that the pagination methods replace. Reads
 * and deletes go through the ContentResolver, either on the calling thread or through
 * AsyncQueryHandler, whose results reach the caller through the callback interfaces declared here.
 */
package com.evlazo.android.fokusonlibrary.service;

import android.content.AsyncQueryHandler;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.CursorLoader;
import android.database.Cursor;
import android.net.Uri;

import com.android.volley.Request;
import com.evlazo.android.fokusonlibrary.access.http.CustomErrorListener;
import com.evlazo.android.fokusonlibrary.access.http.GsonRequest;
import com.evlazo.android.fokusonlibrary.access.http.VolleyQueueSingleton;
import com.evlazo.android.fokusonlibrary.access.model.ContentProviderContractPrograms;
import com.evlazo.android.fokusonlibrary.access.model.HttpStationRequest;
import com.evlazo.android.fokusonlibrary.access.model.HttpStationResponse;
import com.evlazo.android.fokusonlibrary.api.EpgController;
import com.evlazo.android.fokusonlibrary.model.Channel;
import com.evlazo.android.fokusonlibrary.model.Program;
import com.evlazo.android.fokusonlibrary.model.User;
import com.evlazo.android.fokusonlibrary.transformer.ProgramTransformer;
import com.evlazo.android.fokusonlibrary.util.Util;

import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

public class ProgramService extends BaseService {

    private final static String TAG = ProgramService.class.getSimpleName();

    /**
     * Base URL read once in the constructor from the stored settings; this instance keeps that
     * value for every request it builds.
     */
    private String mPortalClientUrl;
    private Context mContext;
    private SettingService mSettingService;
    private UserService mUserService;
    private ProgramTransformer mProgramTransformer;

    /**
     * Builds its own SettingService and UserService from the context; getSetting() must return a
     * non-null settings object here, since it is dereferenced at once.
     */
    public ProgramService(Context context) {
        mContext = context;
        mSettingService = new SettingService(context);
        mPortalClientUrl = mSettingService.getSetting().getPortalClientUrl();
        mUserService = new UserService(context);
        mProgramTransformer = new ProgramTransformer();
    }

    /**
     * Does nothing when no user is active, so neither listener is called then. Otherwise the path
     * is the station id, then dataStartTimestamp and hours joined by an underscore: station 42,
     * start 480000 and 6 hours give /rs/epg/stations/42/480000_6. The channel id, update timestamp
     * and program limit are not in the URL; they travel in the HttpStationRequest passed to
     * GsonRequest.
     */
    public void loadChannelListPrograms(Channel channel, GsonRequest.SuccessListener<HttpStationResponse[], HttpStationRequest> success,
                                        CustomErrorListener<Channel> errorListener, long dataStartTimestamp,
                                        long updateTimestamp, int hours, int limit) {

        final User user = mUserService.getActiveUser();
        if (user != null) {
            String url = mPortalClientUrl + String.format("/rs/epg/stations/%s/%s_%s",
                    channel.getEpgStationId(),
                    dataStartTimestamp,
                    hours);

            HttpStationRequest request = new HttpStationRequest();
            request.setEpgStationId(channel.getEpgStationId());
            request.setChannelId(channel.getChannelId());
            request.setUpdateTimestamp(updateTimestamp);
            request.setUnixTimeEndTime(dataStartTimestamp + hours);
            request.setUrl(url);
            request.setProgramLimit(limit);

            GsonRequest<HttpStationResponse[], HttpStationRequest> stationResponseRequest;

            stationResponseRequest = new GsonRequest<>(Request.Method.GET, request, HttpStationResponse[].class, success, errorListener, null, user);

            // Enqueued on the shared Volley queue, so this method returns at once and the
            // listeners run later, when the response or the error arrives.
            VolleyQueueSingleton.getInstance(mContext).
                    getRequestQueue().add(stationResponseRequest);
        }
    }

    /**
     * Writes the program only if its end time is later than the current time from Util. Otherwise
     * the program comes back untouched, with no id set.
     */
    public Program insertProgram(Program program) {

        // make sure that we do not add old programs
        if (program.getEndTime().getTime() > Util.getUnixTimestampWithTimeZoneOffset()) {
            ContentValues values = mProgramTransformer.programToContentValues(program);

            Uri uri = mContext.getContentResolver().insert(ContentProviderContractPrograms.CONTENT_URI, values);
            // The new row id is parsed from the last path segment of the URI the provider returns,
            // so the provider must return a URI that ends in the numeric id.
            program.setId(Long.valueOf(uri.getLastPathSegment()));
        }
        return program;
    }

    /**
     * Converts every program with programLockToContentValues, the same converter
     * updateProgramParentLockFlags uses, and writes the whole array in one bulkInsert. Unlike
     * insertProgram, it does not skip programs that have already ended. Returns the provider's
     * count of inserted rows.
     */
    public int bulkInsertProgram(List<Program> programList) {
        ContentValues[] valuesArray = new ContentValues[programList.size()];

        for (int i = 0; i < programList.size(); i++) {
            ContentValues values = mProgramTransformer.programLockToContentValues(programList.get(i));
            valuesArray[i] = values;
        }

        return mContext.getContentResolver().bulkInsert(ContentProviderContractPrograms.CONTENT_URI, valuesArray);
    }

    /**
     * Matches rows by station id and channel id among type-1 rows, not by the program's own id, so
     * every matching row is rewritten. Returns the number of rows changed; zero means no such row
     * exists yet.
     */
    public int updateProgram(Program program) {
        ContentValues values = mProgramTransformer.programToContentValues(program);

        String where = "station_id=? AND item_type=? AND channel_id=?";
        String[] selectionArgs = new String[]{
                program.getStationId() + "",
                "1",
                program.getChannelId() + ""
        };

        return mContext.getContentResolver().update(ContentProviderContractPrograms.CONTENT_URI, values, where, selectionArgs);
    }

    /**
     * Uses the same matching rule as updateProgram, but writes the values from
     * programLockToContentValues instead of programToContentValues.
     */
    public int updateProgramParentLockFlags(Program program) {
        ContentValues values = mProgramTransformer.programLockToContentValues(program);

        String where = "station_id=? AND item_type=? AND channel_id=?";
        String[] selectionArgs = new String[]{
                program.getStationId() + "",
                "1",
                program.getChannelId() + ""
        };

        return mContext.getContentResolver().update(ContentProviderContractPrograms.CONTENT_URI, values, where, selectionArgs);
    }

    /**
     * Calls removeProgramPaginationItem first, so any earlier type 2 or type 3 row for this
     * channel is gone before the new row goes in.
     */
    public void insertProgramPaginationItem(long channelId) {

        removeProgramPaginationItem(channelId);

        ContentValues values = mProgramTransformer.paginationPaginateItemToContentValues(channelId);
        mContext.getContentResolver().insert(ContentProviderContractPrograms.CONTENT_URI, values);
    }

    /**
     * Clears the same type 2 and type 3 rows before inserting, so this call replaces whatever row
     * insertProgramPaginationItem left, and that method in turn replaces this one's row.
     */
    public void insertProgramBusyItem(long channelId) {

        removeProgramPaginationItem(channelId);

        ContentValues values = mProgramTransformer.paginationBusyItemToContentValues(channelId);
        mContext.getContentResolver().insert(ContentProviderContractPrograms.CONTENT_URI, values);
    }

    /**
     * Deletes this channel's rows of item type 3 or 2; its program rows of type 1 stay in place.
     */
    public void removeProgramPaginationItem(long channelId) {
        String where = "(item_type=? OR " +
                "item_type=?) AND " +
                "channel_id=?";
        String[] selectionArgs = new String[]{"3",
                "2",
                channelId + ""};

        mContext.getContentResolver().delete(ContentProviderContractPrograms.CONTENT_URI, where, selectionArgs);
    }

    /**
     * Queries the channel's type-1 rows with no sort order, so the last row follows the provider's
     * default order. Returns null when the channel has no program rows.
     */
    public Program getLastProgram(long channelId) {

        String where = "channel_id=? AND item_type=?";
        String[] selectionArgs = new String[]{channelId + "", "1"};

        Program program = null;

        Cursor cursor = mContext.getContentResolver().query(ContentProviderContractPrograms.CONTENT_URI,
                ContentProviderContractPrograms.PROJECTION,
                where,
                selectionArgs,
                null);

        if (cursor.moveToLast()) {
            program = mProgramTransformer.cursorToProgram(cursor);
        }
        cursor.close();
        return program;
    }

    /**
     * Deletes the channel's program rows whose update_timestamp is strictly below the given value.
     * With updateTimestamp 500, rows stamped 400 are removed and rows stamped 500 stay.
     */
    public int removeUnknownPrograms(long updateTimestamp, long channelId) {
        String where = "update_timestamp<? AND channel_id=? AND item_type=?";

        String[] selectionArgs = new String[]{updateTimestamp + "", channelId + "", "1"};

        return mContext.getContentResolver().delete(ContentProviderContractPrograms.CONTENT_URI, where, selectionArgs);
    }

    /**
     * Runs on the calling thread and deletes every type-1 row, across all channels, whose endtime
     * is earlier than the current time from Util. Rows of other types survive. Returns the number
     * of deleted rows.
     */
    public int removeProgramsPassedEndtimeSynchronously() {

        String where = new StringBuilder().
                append("endtime").
                append("<? AND ").
                append("item_type").
                append("=?").toString();

        String[] selectionArgs = new String[]{Util.getUnixTimestampWithTimeZoneOffset() + "", "1"};

        return mContext.getContentResolver().delete(ContentProviderContractPrograms.CONTENT_URI, where, selectionArgs);
    }
    public interface OnProgramsDeleteCompleteCallback {
        void onProgramDeleteComplete(int result);
    }

    /**
     * Uses the same filter as removeProgramsPassedEndtimeSynchronously, but the current time is
     * read when this method is called and the delete runs through AsyncQueryHandler. A non-null
     * callback gets the deleted row count when the delete completes.
     */
    public void removeProgramsPassedEndtimeAsynchronously(final OnProgramsDeleteCompleteCallback callback) {

        String where = new StringBuilder().
                append("endtime").
                append("<? AND ").
                append("item_type").
                append("=?").toString();

        String[] selectionArgs = new String[]{Util.getUnixTimestampWithTimeZoneOffset() + "",
                "1"};

        AsyncQueryHandler programCursorQueryHandler = new AsyncQueryHandler(mContext.getContentResolver()) {
            @Override
            protected void onDeleteComplete(int token, Object cookie, int result) {
                super.onDeleteComplete(token, cookie, result);
                if(callback!=null){
                    callback.onProgramDeleteComplete(result);
                }
            }
        };

        programCursorQueryHandler.startDelete(0, null, ContentProviderContractPrograms.CONTENT_URI, where, selectionArgs);
    }

    /**
     * Looks up the channel's earliest type-1 row by starttime on the calling thread. Returns null
     * for a null channel or when the channel has no program rows.
     */
    public Program getCurrentProgram(Channel channel) {
        Program currentProgram = null;

        if (channel != null) {
            String where = new StringBuilder().
                    append("channel_id").
                    append("=? AND ").
                    append("item_type").
                    append("=?").toString();

            String[] selectionArgs = new String[]{channel.getChannelId() + "", "1"};

            Cursor cursor = mContext.getContentResolver().query(ContentProviderContractPrograms.CONTENT_URI,
                    ContentProviderContractPrograms.PROJECTION,
                    where,
                    selectionArgs,
                    "starttime ASC, item_type DESC LIMIT 1");

            ProgramTransformer programTransformer = new ProgramTransformer();

            // The sort string ends in LIMIT 1, so the cursor holds at most one row, and the loop
            // reads that row.
            for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                currentProgram = programTransformer.cursorToProgram(cursor);

                if (currentProgram.getItemType() == 1) {
                    break;
                }
            }
            cursor.close();
        }
        return currentProgram;

    }

    /**
     * The asynchronous form filters on channel id alone, with no item-type filter, sorts by
     * starttime and then by item_type descending, and keeps one row. The channel must be non-null,
     * because its id is read before the query starts.
     */
    public void getCurrentProgram(Channel channel, final EpgController.OnProgramDbQueryCallback callback) {

        AsyncQueryHandler programCursorQueryHandler = new AsyncQueryHandler(mContext.getContentResolver()) {
            @Override
            protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
                super.onQueryComplete(token, cookie, cursor);

                if (callback != null) {

                    Program currentProgram = null;

                    ProgramTransformer programTransformer = new ProgramTransformer();

                    for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                        currentProgram = programTransformer.cursorToProgram(cursor);

                        if (currentProgram.getItemType() == 1) {
                            break;
                        }
                    }
                    // The cursor is closed before the callback runs, so the callback gets only the
                    // converted Program, or null when the cursor was empty.
                    cursor.close();

                    callback.onProgram(currentProgram);
                }
            }
        };
        String where = new StringBuilder().
                append("channel_id").
                append("=?").toString();

        String[] selectionArgs = new String[]{channel.getChannelId() + ""};

        programCursorQueryHandler.startQuery(0, null, ContentProviderContractPrograms.CONTENT_URI,
                ContentProviderContractPrograms.PROJECTION,
                where,
                selectionArgs,
                "starttime ASC, item_type DESC LIMIT 1");
    }

    /**
     * Selects one row by appending programId to the content URI, and cursorToProgramLastElement
     * turns the cursor into the Program that is returned.
     */
    public Program getProgram(long programId) {
        Cursor cursor = mContext.getContentResolver().query(ContentUris.withAppendedId(ContentProviderContractPrograms.CONTENT_URI, programId),
                ContentProviderContractPrograms.PROJECTION, null, null, null);
        Program program = mProgramTransformer.cursorToProgramLastElement(cursor);
        cursor.close();
        return program;
    }

    /**
     * Selects type-1 rows by both station id and channel id, because the same station id can occur
     * under more than one channel.
     */
    public Program getProgram(String stationId, long channelId) {
        // get program based on stationId and channel id

        String where = "station_id=? AND item_type=? AND channel_id=?";
        String[] selectionArgs = new String[]{stationId + "", "1", channelId + ""};

        Cursor cursor = mContext.getContentResolver().query(ContentProviderContractPrograms.CONTENT_URI, ContentProviderContractPrograms.PROJECTION,
                where, selectionArgs, null);

        Program program = mProgramTransformer.cursorToProgramLastElement(cursor);
        cursor.close();

        return program;
    }

    /**
     * Returns an unstarted loader over all of the channel's rows, of every item type, sorted by
     * starttime and then by item_type descending when start times are equal. A queryLimit of zero
     * or less adds no limit; 20 gives 'starttime ASC, item_type DESC LIMIT 20'.
     */
    public CursorLoader getChannelProgramListCursorLoader(long channelId, int queryLimit) {
        String channelWhere = "channel_id=?";
        String[] channelSelectionArgs = new String[]{channelId + ""};
        String channelSortOrder = "starttime ASC, item_type DESC";
        if (queryLimit > 0) {
            channelSortOrder += " LIMIT " + queryLimit;
        }

        CursorLoader cursorLoader = new CursorLoader(mContext, ContentProviderContractPrograms.CONTENT_URI,
                ContentProviderContractPrograms.PROJECTION,
                channelWhere,
                channelSelectionArgs,
                channelSortOrder
        );
        return cursorLoader;
    }

    /**
     * Runs a synchronous, unsorted query for the channel's rows. With programOnly true, the filter
     * adds item_type=1 and the argument array is rebuilt to fill both placeholders. The caller
     * owns the returned cursor and must close it.
     */
    public Cursor getChannlProgramListCursor(long channelId, int queryLimit, boolean programOnly) {

        String where = "channel_id=?";

        String[] selectionArgs = new String[]{channelId + ""};

        if (programOnly) {
            where += " AND item_type=?";
            selectionArgs = new String[]{channelId + "", "1"};
        }

        Cursor cursor = mContext.getContentResolver().query(ContentProviderContractPrograms.CONTENT_URI, ContentProviderContractPrograms.PROJECTION,
                where, selectionArgs, null);

        return cursor;
    }

    /**
     * Asynchronous counterpart with the same sort and limit rules as the loader; it queries
     * through the resolver of the context passed in. The cursor reaches the callback unclosed, so
     * the callback owns it.
     */
    public void getChannelProgramListCursor(long channelId, int queryLimit, Context context, final OnChannelProgramDbCursorQueryCallback callback) {
        AsyncQueryHandler programCursorQueryHandler = new AsyncQueryHandler(context.getContentResolver()) {
            @Override
            protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
                super.onQueryComplete(token, cookie, cursor);
                if (callback != null) {
                    callback.onProgram(cursor);
                }
            }
        };

        String where = "channel_id=?";

        String[] selectionArgs = new String[]{channelId + ""};

        String sortOrder = "starttime ASC, item_type DESC";

        if (queryLimit > 0) {
            sortOrder += " LIMIT " + queryLimit;
        }

        programCursorQueryHandler.startQuery(0, null, ContentProviderContractPrograms.CONTENT_URI, ContentProviderContractPrograms.PROJECTION,
                where, selectionArgs, sortOrder);
    }

    public interface OnChannelProgramDbCursorQueryCallback {
        void onProgram(Cursor cursor);
    }

    /**
     * Deletes every row of every item type and channel, because no selection is given.
     */
    public void deleteAllPrograms() {
        mContext.getContentResolver().delete(ContentProviderContractPrograms.CONTENT_URI, null, null);
    }

    /**
     * Whole hours since the epoch, truncated: 7,200,000 ms gives 2.
     */
    public long getHoursFromUnixTimestamp() {
        long unixtime = Calendar.getInstance().getTimeInMillis();
        // The divisor is computed in int arithmetic and fits, at 3,600,000, and the long dividend
        // makes the division itself a long division.
        return unixtime / (1000 * 60 * 60);
    }

    /**
     * Offset of the default calendar time zone at this moment, daylight saving included, in whole
     * hours truncated toward zero: a +5:30 offset (19,800,000 ms) gives 5, and -3:30 gives -3.
     */
    public int getTimeZoneOffsetInHours() {
        TimeZone tz = Calendar.getInstance().getTimeZone();
        long timeMillis = System.currentTimeMillis();
        int offset = tz.getOffset(timeMillis) / (1000 * 60 * 60);
        return offset;
    }

    /**
     * Same truncating conversion as the no-argument form, applied to a given millisecond timestamp
     * instead of the current time.
     */
    public long getHoursFromUnixTimestamp(long dataStartTimestamp) {
        return dataStartTimestamp / (1000 * 60 * 60);
    }

    public interface OnProgramUpdateCompleteCallback {
        void onProgramUpdateComplete(int result);
    }

}
