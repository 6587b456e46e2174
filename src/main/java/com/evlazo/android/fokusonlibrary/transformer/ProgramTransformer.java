/*
 * Maps TV program data between server station responses, the Program model and rows of a local
 * program table. httpStationResponseListToProgramList turns a batch of responses into Programs,
 * programToContentValues and programLockToContentValues write them, and cursorToProgram or
 * cursorToProgramLastElement read them back. Rows carry an item_type: 1 for real programs, 2 for
 * pagination and 3 for busy placeholder rows built per channel. Times are stored as epoch
 * milliseconds and booleans as 1 or 0, and booleans are read back with a test for 1.
 */
package com.evlazo.android.fokusonlibrary.transformer;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;

import com.evlazo.android.fokusonlibrary.access.model.HttpStationResponse;
import com.evlazo.android.fokusonlibrary.model.Program;
import com.evlazo.android.fokusonlibrary.util.Util;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ProgramTransformer {

    private static final String TAG = ProgramTransformer.class.getSimpleName();

    /**
     * Every Program built in one call gets the same updateTimestamp, which marks them as one
     * batch. Responses with a null id are skipped without a log. Responses whose start or end time
     * fails to parse are logged and skipped, so the list can be shorter than the input.
     */
    public List<Program> httpStationResponseListToProgramList (HttpStationResponse[] responseList, long updateTimestamp){
        List<Program> programs = new ArrayList<Program>();

        for (HttpStationResponse response : responseList) {
            try {
                if (response.getId() != null) {
                    Program p = new Program();
                    // Both times are parsed before any other field is set, so a bad date discards
                    // the Program before it reaches the list.
                    p.setEndTime(new Date(Util.parseDateTime(response.getEndTime())));
                    p.setStartTime(new Date(Util.parseDateTime(response.getStartTime())));
                    p.setGenre(response.getGenre());
                    p.setLongText(response.getLongText());
                    p.setShortText(response.getShortText());
                    p.setTitle(response.getTitle());
                    p.setStationId(response.getId());
                    p.setUpdateTimestamp(updateTimestamp);
                    p.setHasImage(response.isHasImage());
                    p.setItemType(1);
                    p.setRecordable(response.isRecordable());
                    p.setMinimumAge(response.getMinimumAge());

                    programs.add(p);
                }
            } catch (ParseException e) {
                Log.e(TAG, "Could not parse date", e);
            }
        }

        return programs;
    }

    /**
     * The channel id comes from the model, and httpStationResponseListToProgramList does not set
     * it. ui_parental_locked is not put here; it is written only through
     * programLockToContentValues, so an update with these values leaves the stored lock flag as it
     * was.
     */
    public ContentValues programToContentValues (Program p){
        ContentValues contentValues = new ContentValues();

        // getEndTime and getStartTime are dereferenced, so both dates must be non-null.
        contentValues.put("endtime", p.getEndTime().getTime());
        contentValues.put("genre", p.getGenre());
        contentValues.put("long_text", p.getLongText());
        contentValues.put("shorttext", p.getShortText());
        contentValues.put("starttime", p.getStartTime().getTime());
        contentValues.put("title", p.getTitle());
        contentValues.put("station_id", p.getStationId());
        contentValues.put("channel_id", p.getChannelId());
        contentValues.put("update_timestamp", p.getUpdateTimestamp());
        contentValues.put("has_image", p.isHasImage() ? 1 : 0);
        contentValues.put("recording", p.isRecording() ? 1 : 0);
        contentValues.put("recordable", p.isRecordable() ? 1 : 0);
        contentValues.put("item_type", 1);
        contentValues.put("minimum_age", p.getMinimumAge());

        return contentValues;
    }

    /**
     * Holds only the lock column, so the flag can be updated without touching the rest of the row.
     */
    public ContentValues programLockToContentValues (Program p) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("ui_parental_locked", p.isUiParentalLocked() ? 1 : 0);
        return contentValues;
    }

    /**
     * Placeholder row of the pagination type for the given channel, sorted last.
     */
    public ContentValues paginationPaginateItemToContentValues (long channelId) {

        ContentValues contentValues = new ContentValues();

        contentValues.put("long_text", "Pagination item");

        // Long.MAX_VALUE is above any real epoch-millisecond start time, and that is what places
        // this placeholder after every program of the channel.
        long paginationItemStartTime = Long.MAX_VALUE;
        contentValues.put("starttime", paginationItemStartTime);
        contentValues.put("title", "Pagination item");
        contentValues.put("channel_id", channelId);
        contentValues.put("item_type", 2);

        return contentValues;
    }


    /**
     * Placeholder row of the busy type for the given channel, sorted last.
     */
    public ContentValues paginationBusyItemToContentValues (long channelId) {

        ContentValues contentValues = new ContentValues();

        contentValues.put("long_text", "Busy item");

        // Uses the same start time as the pagination row, so the two placeholders differ only in
        // item_type and texts.
        long busyItemStartTime = Long.MAX_VALUE;
        contentValues.put("starttime", busyItemStartTime);
        contentValues.put("title", "Busy item");
        contentValues.put("channel_id", channelId);
        contentValues.put("item_type", 3);

        return contentValues;
    }

    /**
     * Function return last element from Cursor.
     *
     * If no element are found do return NULL
     */
    public Program cursorToProgramLastElement (Cursor c) {
        // On success the cursor is left on its last row. A null or empty cursor returns null.
        if (c != null && c.moveToLast()) {
            return cursorToProgram (c);
        }
        return null;
    }

    /**
     * Reads the current row without moving the cursor. epg_station_id is read here, although
     * neither write method in this class puts it.
     */
    public Program cursorToProgram(Cursor c){
        Program program = new Program();

        program.setEndTime     (new Date(c.getLong(c.getColumnIndex("endtime"))));
        program.setStartTime   (new Date(c.getLong(c.getColumnIndex("starttime"))));
        program.setGenre       (c.getString(c.getColumnIndex("genre")));
        program.setId          (c.getLong(c.getColumnIndex("_id")));
        program.setLongText    (c.getString(c.getColumnIndex("long_text")));
        program.setShortText   (c.getString(c.getColumnIndex("shorttext")));
        program.setStationId   (c.getString(c.getColumnIndex("station_id")));
        program.setTitle       (c.getString(c.getColumnIndex("title")));
        program.setUpdateTimestamp (c.getLong(c.getColumnIndex("update_timestamp")));
        program.setEpgStationId (c.getLong(c.getColumnIndex("epg_station_id")));
        program.setChannelId (c.getLong(c.getColumnIndex("channel_id")));
        program.setHasImage (c.getInt(c.getColumnIndex("has_image")) == 1);
        program.setRecording (c.getInt(c.getColumnIndex("recording")) == 1);
        program.setRecordable (c.getInt(c.getColumnIndex("recordable")) == 1);
        program.setItemType(c.getInt(c.getColumnIndex("item_type")));
        program.setMinimumAge (c.getInt(c.getColumnIndex("minimum_age")));
        // Any value other than 1 reads as unlocked.
        program.setUiParentalLocked(c.getInt(c.getColumnIndex("ui_parental_locked")) == 1);

        return program;
    }
}
