/*
 * Converts network recordings between server responses, programme/channel pairs, the Recording
 * model, ContentValues and Cursor rows. Only responses of type NETWORK_PVR become Recordings, and
 * list conversion drops the rest along with those whose times do not parse. Dates are stored as
 * epoch milliseconds, the recording type and parental lock as enum names, and the UI lock as a
 * flag. cursorToRecording reverses each encoding, so column names and formats in
 * recordingToContentValues and cursorToRecording must stay in step. A Date of Long.MAX_VALUE marks
 * an unknown playable-from time.
 */
package com.evlazo.android.fokusonlibrary.transformer;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;

import com.evlazo.android.fokusonlibrary.access.model.HttpRecordingResponse;
import com.evlazo.android.fokusonlibrary.model.Channel;
import com.evlazo.android.fokusonlibrary.model.Program;
import com.evlazo.android.fokusonlibrary.model.Recording;
import com.evlazo.android.fokusonlibrary.model.RecordingParentalLock;
import com.evlazo.android.fokusonlibrary.model.RecordingType;
import com.evlazo.android.fokusonlibrary.util.Util;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class NpvrTransformer {
    private static final String TAG = NpvrTransformer.class.getSimpleName();

    /**
     * Converts each response and keeps only non-null results, so the list can be shorter than the
     * array. Every recording gets the same updateTimestamp, and the array itself must not be null.
     */
    public List<Recording> httpRecordingListResponseToRecordingList(HttpRecordingResponse[] responses,
            long updateTimestamp) {
        List<Recording> recordings = new ArrayList<>();
        for (HttpRecordingResponse response : responses) {
            Recording recording = httpRecordingResponseToRecording(response, updateTimestamp);
            if (recording != null) {
                recordings.add(recording);
            }
        }
        return recordings;
    }

    /**
     * Returns null unless the recording type is NETWORK_PVR and its times parse. The customer
     * recording id comes from the outer response; the recording id comes from the nested recording.
     */
    public Recording httpRecordingResponseToRecording(HttpRecordingResponse response, long updateTimestamp) {
        Recording recording = null;
        try {
            // getRecording() must not be null. Each time it carries goes through
            // Util.parseDateTime, whose ParseException ends in the catch below.
            if (response.getRecording().getRecordingType() != null &&
                    response.getRecording().getRecordingType() == RecordingType.NETWORK_PVR) {
                recording = new Recording();
                recording.setChannelId(response.getRecording().getChannelId());
                recording.setDurationSeconds(response.getRecording().getDurationSeconds());
                recording.setEndTime(new Date(Util
                        .parseDateTime(response.getRecording().getEndTime())));
                recording
                        .setFinishLateSeconds(response.getRecording().getFinishLateSeconds());
                recording.setRecordingId(response.getRecording().getId());
                // A missing playable-from time becomes Long.MAX_VALUE, which compares as later
                // than any real time.
                if( response.getRecording().getPlayableFrom() != null ) {
                    recording.setPlayableFrom(new Date(Util.parseDateTime(response.getRecording().getPlayableFrom())));
                } else {
                    recording.setPlayableFrom(new Date(Long.MAX_VALUE));
                }
                recording.setProgramId(response.getRecording().getProgramId());
                recording.setRecordingType(response.getRecording().getRecordingType());
                recording.setStartEarlySeconds(response.getRecording().getStartEarlySeconds());
                recording.setTitle(response.getRecording().getTitle());
                recording.setStartTime(new Date(Util
                        .parseDateTime(response.getRecording().getStartTime())));
                // The response carries no long text, so an empty string is stored rather than
                // null.
                recording.setLongText("");
                recording.setUpdateTimestamp(updateTimestamp);
                recording.setCustomerRecordingId(response.getId());
                recording.setMinimumAge(response.getRecording().getMinimumAge());
                recording.setStatus(response.getStatus());
            }
        } catch (ParseException e) {
            Log.e(TAG,"ParseException", e);
            recording = null;
        }
        return recording;
    }

    /**
     * Builds a NETWORK_PVR recording from a programme and channel, with no start-early or
     * finish-late padding, an empty recordingId and an unknown playable-from time. The caller
     * supplies the customer recording id, lock state and status.
     */
    public Recording programAndChannelToRecording(Program program, Channel channel,
            long customerRecordingId, long updateTimestamp,
            RecordingParentalLock parentalLock, String status) {
        Recording recording = new Recording();
        recording.setChannelId(channel.getChannelId());
        recording.setCustomerRecordingId(customerRecordingId);
        // Programme length in milliseconds divided by 1000. For example, 20:00 to 21:30 spans
        // 5,400,000 ms and gives 5400 seconds; leftover milliseconds are truncated.
        recording.setDurationSeconds(
                (program.getEndTime().getTime() - program.getStartTime().getTime()) / 1000);
        recording.setEndTime(program.getEndTime());
        recording.setFinishLateSeconds(0);
        recording.setPlayableFrom(new Date(Long.MAX_VALUE));
        // The programme's station id string becomes programId, so it must be numeric or
        // Long.valueOf throws NumberFormatException.
        recording.setProgramId(Long.valueOf(program.getStationId()));
        recording.setRecordingType(RecordingType.NETWORK_PVR);
        recording.setStartEarlySeconds(0);
        recording.setStartTime(program.getStartTime());
        recording.setTitle(program.getTitle());
        recording.setUpdateTimestamp(updateTimestamp);
        recording.setRecordingId("");
        recording.setLongText(program.getLongText());
        recording.setMinimumAge(program.getMinimumAge());
        recording.setRecordingParentalLock(parentalLock);
        recording.setStatus(status);
        return recording;
    }

    /**
     * Full-row values. Every Date, the type and the parental lock must be non-null, since each is
     * dereferenced. ui_parental_locked and _id are not included, so an update with these values
     * leaves them as they were.
     */
    public ContentValues recordingToContentValues(Recording recording) {
        ContentValues cv = new ContentValues();
        cv.put("channel_id", recording.getChannelId());
        cv.put("duration_seconds", recording.getDurationSeconds());
        cv.put("end_time", recording.getEndTime().getTime());
        cv.put("finish_late_seconds", recording.getFinishLateSeconds());
        cv.put("playable_from", recording.getPlayableFrom().getTime());
        cv.put("program_id", recording.getProgramId());
        cv.put("recording_id", recording.getRecordingId());
        // Stored as the enum name and read back with valueOf, so renaming a RecordingType constant
        // makes existing rows unreadable.
        cv.put("recording_type", recording.getRecordingType().name());
        cv.put("start_early_seconds", recording.getStartEarlySeconds());
        cv.put("start_time", recording.getStartTime().getTime());
        cv.put("title", recording.getTitle());
        cv.put("long_text", recording.getLongText());
        cv.put("customer_recording_id", recording.getCustomerRecordingId());
        cv.put("update_timestamp", recording.getUpdateTimestamp());
        cv.put("minimum_age", recording.getMinimumAge());
        cv.put("status", recording.getStatus());
        cv.put("recording_parental_locked",
                recording.getRecordingParentalLock().name());
        return cv;
    }

    /**
     * Returns the full row from recordingToContentValues, which already holds the parental lock
     * column; the put here writes that same value again.
     */
    public ContentValues recordingParentalLockToContentValues(Recording recording) {
        ContentValues cv = recordingToContentValues(recording);
        cv.put("recording_parental_locked",
                recording.getRecordingParentalLock().name());
        return cv;
    }

    /**
     * Values touching only the UI lock column, for updating that flag alone; cursorToRecording
     * reads it back by comparing with 1.
     */
    public ContentValues recordingUiParentalLockToContentValues(Recording recording) {
        ContentValues cv = new ContentValues();
        cv.put("ui_parental_locked", recording.isUiParentalLocked());
        return cv;
    }

    /**
     * Reads the current row without moving the cursor; the cursor must be non-null, on a row, and
     * contain every column read here. recording_type must hold a RecordingType name, or valueOf
     * throws IllegalArgumentException.
     */
    public Recording cursorToRecording(Cursor cursor) {
        Recording recording = new Recording();
        recording.setChannelId(cursor
                .getLong(cursor.getColumnIndex("channel_id")));
        recording.setDurationSeconds(
                cursor.getLong(cursor.getColumnIndex("duration_seconds")));
        recording.setEndTime(new Date(cursor.getLong(cursor
                .getColumnIndex("end_time"))));
        recording.setFinishLateSeconds(cursor.getLong(cursor
                .getColumnIndex("finish_late_seconds")));
        recording.setId(cursor.getLong(cursor
                .getColumnIndex("_id")));
        recording.setPlayableFrom(new Date(cursor.getLong(cursor
                .getColumnIndex("playable_from"))));
        recording.setProgramId(cursor.getLong(cursor
                .getColumnIndex("program_id")));
        recording.setRecordingId(cursor.getString(cursor
                .getColumnIndex("recording_id")));
        recording.setRecordingType(RecordingType.valueOf(cursor
                .getString(cursor.getColumnIndex("recording_type"))));
        recording.setStartEarlySeconds(cursor.getLong(cursor
                .getColumnIndex("start_early_seconds")));
        recording.setStartTime(
                new Date(cursor.getLong(cursor.getColumnIndex("start_time"))));
        recording.setTitle(cursor.getString(cursor
                .getColumnIndex("title")));
        recording.setLongText(cursor
                .getString(cursor.getColumnIndex("long_text")));
        recording.setUpdateTimestamp(cursor
                .getLong(cursor.getColumnIndex("update_timestamp")));
        recording.setCustomerRecordingId(cursor
                .getLong(cursor.getColumnIndex("customer_recording_id")));
        recording.setMinimumAge(cursor
                .getInt(cursor.getColumnIndex("minimum_age")));
        recording.setUiParentalLocked(
                cursor.getInt(cursor.getColumnIndex("ui_parental_locked")) == 1);
        recording.setRecordingParentalLock(getRecordingParentalLock(cursor
                .getString(cursor.getColumnIndex("recording_parental_locked"))));
        recording.setStatus(cursor.getString(cursor
                .getColumnIndex("status")));
        return recording;
    }

    /**
     * Decodes the stored lock name leniently: only the exact text of LOCKED's name gives LOCKED,
     * while null or any other text, including a lowercase form, gives UNLOCKED.
     */
    private RecordingParentalLock getRecordingParentalLock(String parentalLocked) {
        if (parentalLocked == null) {
            return RecordingParentalLock.UNLOCKED;
        } else if (parentalLocked.equals(RecordingParentalLock.LOCKED.name())) {
            return RecordingParentalLock.LOCKED;
        } else {
            return RecordingParentalLock.UNLOCKED;
        }
    }
}
