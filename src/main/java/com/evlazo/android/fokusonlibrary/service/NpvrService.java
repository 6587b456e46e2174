/*
 * Keeps a content provider's recordings table in step with the portal's recording REST endpoints,
 * and mirrors each change into the recording flag of the programs table. Network calls build
 * GsonRequest objects for the active user and add them to the shared Volley queue, so their
 * results arrive later through the listeners the caller passes in. The local insert, update and
 * delete methods call the private program-flag helpers after changing recording rows. CursorLoader
 * queries give filtered, ordered views of the table, and the portal base URL comes from a Setting
 * read once at construction.
 */
package com.evlazo.android.fokusonlibrary.service;

import android.content.ContentValues;
import android.content.Context;
import android.content.CursorLoader;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.evlazo.android.fokusonlibrary.access.http.CustomErrorListener;
import com.evlazo.android.fokusonlibrary.access.http.GsonRequest;
import com.evlazo.android.fokusonlibrary.access.http.VolleyQueueSingleton;
import com.evlazo.android.fokusonlibrary.access.model.ContentProviderContractPrograms;
import com.evlazo.android.fokusonlibrary.access.model.ContentProviderContractRecordings;
import com.evlazo.android.fokusonlibrary.access.model.HttpPlaybackInfoRecordingRequest;
import com.evlazo.android.fokusonlibrary.access.model.HttpPlaybackInfoRecordingResponse;
import com.evlazo.android.fokusonlibrary.access.model.HttpRecordingDeleteRequest;
import com.evlazo.android.fokusonlibrary.access.model.HttpRecordingDeleteResponse;
import com.evlazo.android.fokusonlibrary.access.model.HttpRecordingRequest;
import com.evlazo.android.fokusonlibrary.access.model.HttpRecordingResponse;
import com.evlazo.android.fokusonlibrary.access.model.HttpRecordingScheduleRequest;
import com.evlazo.android.fokusonlibrary.access.model.HttpRecordingScheduleResponse;
import com.evlazo.android.fokusonlibrary.model.Channel;
import com.evlazo.android.fokusonlibrary.model.Program;
import com.evlazo.android.fokusonlibrary.model.Recording;
import com.evlazo.android.fokusonlibrary.model.RecordingScheduleState;
import com.evlazo.android.fokusonlibrary.model.Setting;
import com.evlazo.android.fokusonlibrary.model.User;
import com.evlazo.android.fokusonlibrary.transformer.NpvrTransformer;
import com.evlazo.android.fokusonlibrary.util.Util;
import com.evlazo.fokuson.mediaplayer.FoMediaPlayer;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class NpvrService {
    private final static String TAG = NpvrService.class.getSimpleName();

    /**
     * Read once in the constructor, so the URLs built by getPlaybackInfo, loadRecordings and
     * scheduleRecording do not see later setting changes; the REST deleteRecording reads a fresh
     * Setting instead.
     */
    private Setting mSetting;
    
    private SettingService mSettingService;
    private UserService mUserService;
    private Context mContext;

    private NpvrTransformer mNpvrTransformer = new NpvrTransformer();

    public NpvrService(Context context){
        mContext=context;
        mSettingService = new SettingService(context);
        mUserService = new UserService(context);
        mSetting=mSettingService.getSetting();
    }

    /* Public methods */

    public int updateRecordingSynchronous(Recording recording) {
        // Writes every mapped field onto the row with the same customer_recording_id and returns
        // how many rows changed. The program is flagged only when at least one row changed, so an
        // unknown recording leaves both tables untouched and returns 0.
        ContentValues values = mNpvrTransformer.recordingToContentValues(recording);
        String[] selectionArgs = {"" + recording.getCustomerRecordingId()};
        int result = mContext.getContentResolver().update(ContentProviderContractRecordings.CONTENT_URI, values, "customer_recording_id=?", selectionArgs);

        if(result > 0){
            updateRecordingInProgramsTable(true, "" + recording.getProgramId(), recording.getChannelId());
        }

        return result;
    }

    /**
     * Matches rows the same way as updateRecordingSynchronous, but the values come from
     * recordingParentalLockToContentValues, so that transformer method decides which columns are
     * written; the program flag is again set only when a row matched.
     */
    public int updateNewScheduledRecordingSynchonous(Recording recording) {
        ContentValues values = mNpvrTransformer.recordingParentalLockToContentValues(recording);
        String[] selectionArgs = {"" + recording.getCustomerRecordingId()};
        int result = mContext.getContentResolver().update(ContentProviderContractRecordings.CONTENT_URI, values, "customer_recording_id=?", selectionArgs);

        if(result > 0){
            updateRecordingInProgramsTable(true, "" + recording.getProgramId(), recording.getChannelId());
        }

        return result;
    }

    /**
     * Writes the values from recordingUiParentalLockToContentValues onto the matching rows and
     * returns the count; unlike the two updates above, it leaves the programs table alone.
     */
    public int updateUiParentalLockFlagsSyncronous(Recording recording) {
        ContentValues values = mNpvrTransformer.recordingUiParentalLockToContentValues(recording);
        String[] selectionArgs = {"" + recording.getCustomerRecordingId()};
        return mContext.getContentResolver().update(ContentProviderContractRecordings.CONTENT_URI, values, "customer_recording_id=?", selectionArgs);
    }

    public Recording insertRecording(Recording recording) {
        ContentValues values = mNpvrTransformer.recordingToContentValues(recording);
        Uri result = mContext.getContentResolver().insert(ContentProviderContractRecordings.CONTENT_URI, values);
        // The provider returns the new row's URI, and its last segment is parsed as the row id: a
        // URI ending in /42 sets id 42. A non-numeric segment makes Long.valueOf throw
        // NumberFormatException.
        recording.setId(Long.valueOf(result.getLastPathSegment()));

        // Called without checking for a program row; the helper changes nothing and returns 0 when
        // no program matches.
        updateRecordingInProgramsTable(true, "" + recording.getProgramId(), recording.getChannelId());

        return recording;
    }

    /**
     * Inserts with the parental-lock value mapping instead of the full one, then reads back the id
     * and flags the program as insertRecording does.
     */
    public Recording insertNewScheduledRecording(Recording recording) {
        ContentValues values = mNpvrTransformer.recordingParentalLockToContentValues(recording);
        Uri result = mContext.getContentResolver().insert(ContentProviderContractRecordings.CONTENT_URI, values);
        recording.setId(Long.valueOf(result.getLastPathSegment()));

        updateRecordingInProgramsTable(true, "" + recording.getProgramId(), recording.getChannelId());
        return recording;
    }


    public int removeObsoleteRecordings(long updateTimestamp) {

        String[] selectionArgs = {"" + updateTimestamp};

        // The comparison is strict: with updateTimestamp 1000, a row stamped 999 is deleted and a
        // row stamped 1000 stays.
        int rowsDeleted = mContext.getContentResolver().delete(ContentProviderContractRecordings.CONTENT_URI, "update_timestamp<?", selectionArgs);

        // When we delete old recordings we need to update program list
        updateAllRecordingsInProgramsTable();

        return rowsDeleted;
    }

    /* Select */

    /**
     * Get all recordings that have started and are playable, excluding
     * canceled and over-quota ones, newest first. Note, that you need to add
     * an observer on the CursorLoader.class to update the UI adopter list.
     * 
     * @return CursorLoader
     * @see CursorLoader
     */
    public CursorLoader getRecordingListCursorLoader() {
        // Both time placeholders come from Util with the time-zone offset applied, so
        // playable_from and start_time are compared on that offset-adjusted scale.
        String[] selectionArgs = {"" + Util.getUnixTimestampWithTimeZoneOffset(), ""
                + Util.getUnixTimestampWithTimeZoneOffset(), "CANCELED", "OVER_QUOTA"};
        return new CursorLoader(mContext, ContentProviderContractRecordings.CONTENT_URI,
                ContentProviderContractRecordings.PROJECTION, "playable_from<? AND "
                        + "start_time<? AND " + "status!=? AND "
                        + "status!=?", selectionArgs,
                "recordings.start_time" + " DESC");
    }
    
    public CursorLoader getScheduledListCursorLoader() {
        // Keeps rows whose end_time is still ahead, so a running recording (started, not yet
        // ended) is listed here and, once playable, in the recording list too. Rows are sorted by
        // ascending start time.
        String[] selectionArgs = {"" + Util.getUnixTimestampWithTimeZoneOffset(),"CANCELED", "OVER_QUOTA"};
        return new CursorLoader(mContext, ContentProviderContractRecordings.CONTENT_URI,
                ContentProviderContractRecordings.PROJECTION, "end_time>? AND " + "status!=? AND "
                + "status!=?", selectionArgs,
                "recordings.start_time");
    }

    public Cursor getAllRecordingsCursor(Program program) {
        // The program_id column is matched against the program's station id, together with the
        // channel id. The caller owns the returned cursor and must close it.
        String[] selectionArgs = {program.getStationId(), "" + program.getChannelId()};
        return mContext.getContentResolver().query(ContentProviderContractRecordings.CONTENT_URI, ContentProviderContractRecordings.PROJECTION, "program_id=? AND "
                + "recordings.channel_id=?", selectionArgs, null);
    }

    public Recording getRecording(long recordingId) {
        String[] selectionArgs = {"" + recordingId};
        // If several rows match, moveToLast makes the last one win. The cursor is closed on every
        // path, and null is returned when there is no cursor or no row.
        Cursor cursor = mContext.getContentResolver().query(ContentProviderContractRecordings.CONTENT_URI, ContentProviderContractRecordings.PROJECTION,
                "recordings._id=?", selectionArgs, null);
        if (cursor != null && cursor.moveToLast()) {
            Recording row = mNpvrTransformer.cursorToRecording(cursor);
            cursor.close();
            return row;
        } else if (cursor != null) {
            cursor.close();
        }
        return null;
    }

    /**
     * Unfiltered and in the provider's default order, so updateAllRecordingsInProgramsTable sees
     * rows of every status, canceled ones included; the caller must close the cursor.
     */
    public Cursor getAllRecordingsCursor() {
        return mContext.getContentResolver().query(ContentProviderContractRecordings.CONTENT_URI, ContentProviderContractRecordings.PROJECTION, null, null, null);
    }    

    public long getRecordingUpdateTimestamp() {
        Cursor cursor = mContext.getContentResolver().query(ContentProviderContractRecordings.CONTENT_URI, ContentProviderContractRecordings.PROJECTION, null, null, null);
        // Stays -1 when the table is empty; otherwise the value comes from whichever row the
        // provider's default order puts last.
        long updateTimestamp = -1;

        if (cursor.moveToLast()) {
            Recording recording = new NpvrTransformer().cursorToRecording(cursor);
            updateTimestamp = recording.getUpdateTimestamp();
        }

        cursor.close();
        return updateTimestamp;
    }

    /* REST methods */

    public void getPlaybackInfo(Recording recording, FoMediaPlayer foMediaPlayer, String playbackSessionId,
                                GsonRequest.SuccessListener<HttpPlaybackInfoRecordingResponse[], HttpPlaybackInfoRecordingRequest> listener,
                                Response.ErrorListener errorListener) {
        // The recording id fills the path segment, so id 7 gives the portal URL followed by
        // /auth/rs/recordings/7/play.
        String url = mSetting.getPortalClientUrl() + String.format("/auth/rs/recordings/%s/play", recording.getRecordingId());
        User user = mUserService.getActiveUser();

        HttpPlaybackInfoRecordingRequest request = new HttpPlaybackInfoRecordingRequest();
        RequestQueue queue = VolleyQueueSingleton.getInstance(mContext).getRequestQueue();
        request.setUrl(url);
        // Passes no extra query parameters (null) and gives an array of
        // HttpPlaybackInfoRecordingResponse as the response type.
        GsonRequest gsonRequest = new GsonRequest<>(Method.GET,
                request, HttpPlaybackInfoRecordingResponse[].class, listener, errorListener, null, user);

        // The caller's playback session id and the player's version string are added as headers
        // before the request is queued.
        gsonRequest.addHeader("X-Playback-Session-Id", playbackSessionId);
        gsonRequest.addHeader("X-Device-Model", foMediaPlayer.getFoPlayerVersion());


        // Volley runs the request on its own threads, so this method returns at once and the
        // result arrives only through listener or errorListener.
        queue.add(gsonRequest);

    }

    public void deleteAllRecordings() {
        // With no selection, every recording row is removed; the recalculation that follows clears
        // every program's flag and finds no recording to set it again.
        mContext.getContentResolver().delete(ContentProviderContractRecordings.CONTENT_URI, null, null);
        updateAllRecordingsInProgramsTable(); // when we delete recordings we
                                              // need to update program list
    }

    public int deleteRecording(Recording recording) {
        // Removes only the local rows for this customer recording id; no request goes to the
        // portal.
        String[] selectionArgs = {"" + recording.getCustomerRecordingId()};

        int rowsDeleted = mContext.getContentResolver().delete(ContentProviderContractRecordings.CONTENT_URI,
                "customer_recording_id=?", selectionArgs);

        // The program flag is cleared inside this log message, because
        // updateRecordingInProgramsTable is one of its arguments. Java evaluates the argument
        // whatever the log level, so removing or trimming this line would stop the programs table
        // from being updated.
        Log.d(TAG, "recording.getRecordingId(): " + recording.getRecordingId()
                + ", deleteRecording " + rowsDeleted + ", "
                + " Update program: "
                + updateRecordingInProgramsTable(false, "" + recording.getProgramId(), recording.getChannelId()));

        return rowsDeleted;
    }

    /**
     * Maps a server error text to a schedule state by searching for substrings after lower-casing.
     * The checks run in order and the first match wins, and null or unmatched text gives UNKNOWN.
     * For example, "Program-Not-Recordable" lower-cases to "program-not-recordable" and yields
     * PROGRAM_NOT_RECORDABLE.
     */
    public RecordingScheduleState getRecordingScheduleState(String errorMessage) {
        if (errorMessage == null)
            return RecordingScheduleState.UNKNOWN;
        String message = errorMessage.toLowerCase(Locale.getDefault());
        if (message.contains("channel-not-recordable"))
            return RecordingScheduleState.CHANNEL_NOT_RECORDABLE;
        if (message.contains("program-not-recordable"))
            return RecordingScheduleState.PROGRAM_NOT_RECORDABLE;
        if (message.contains("is not on channel"))
            return RecordingScheduleState.PROGRAM_NOT_ON_CHANNEL;
        if (message.contains("program not found"))
            return RecordingScheduleState.PROGRAM_NOT_FOUND;
        if (message.contains("channel not found"))
            return RecordingScheduleState.CHANNEL_NOT_FOUND;
        return RecordingScheduleState.UNKNOWN;
    }

    /* Private methods */


    private void updateAllRecordingsInProgramsTable() {
        // Rebuilds the flag from scratch: one update sets recording to 0 on every program row,
        // then the loop sets it back to true for each program that a recording row references. The
        // reset must come first, because running it after the loop would wipe the flags just set.
        Cursor cursor = getAllRecordingsCursor();
        ProgramService programService = new ProgramService(mContext);
        ContentValues value = new ContentValues();
        value.put("recording", 0);
        mContext.getContentResolver().update(ContentProviderContractPrograms.CONTENT_URI, value, null, null);

        Recording recording;
        NpvrTransformer npvrTransformer = new NpvrTransformer();
        Program program = null;

        // A recording whose program row is not found is skipped.
        while (cursor.moveToNext()) {
            recording = npvrTransformer.cursorToRecording(cursor);

            // Flag the program of each scheduled recording as recording
            program = programService.getProgram("" + recording.getProgramId(), recording.getChannelId());
            if (program != null) {
                program.setRecording(true);
                programService.updateProgram(program);
            }

        }

        cursor.close();
    }

    private int updateRecordingInProgramsTable(boolean isRecording, String programId, long channelId) {
        // Returns the number of program rows updated, or 0 when no program matches programId and
        // channelId.
        int rows = 0;

        ProgramService programService = new ProgramService(mContext);
        Program program = programService.getProgram(programId, channelId);

        if (program != null) {
            program.setRecording(isRecording);
            rows = programService.updateProgram(program);

        }
        return rows;
    }

    /**
     * Uses the same station-id and channel-id lookup as getAllRecordingsCursor(Program). The loop
     * body runs at most once: the first successful moveToNext sets true and breaks, so an empty
     * cursor leaves false.
     */
    public boolean hasProgramAttachedRecording(Program program) {
        boolean hasRecording = false;

        Cursor programsWithRecordingCursor = getAllRecordingsCursor(program);
        // There can be more than one recording on a program id
        // but just check Count if we have any at all
        while (programsWithRecordingCursor.moveToNext() && (programsWithRecordingCursor.getCount() > 0)) {
            hasRecording = true;
            break;
        }
        programsWithRecordingCursor.close();
        return hasRecording;
    }
    
    public void loadRecordings(String foPlayerVersion, GsonRequest.SuccessListener<HttpRecordingResponse[],HttpRecordingRequest> listener, Response.ErrorListener errorListener ) {
        HttpRecordingRequest request = new HttpRecordingRequest();
        // Formatting "" into the path leaves the recordings2 URL ending in a slash; the response
        // type is an array of HttpRecordingResponse.
        String url = mSetting.getPortalClientUrl() + String.format("/auth/rs/recordings2/%s", "");
        User user = new UserService(mContext).getActiveUser();
        // An empty map is passed, so no query parameters are added.
        Map<String, String> params = new HashMap<String, String>();
        request.setUrl(url);
        GsonRequest gsonRequest = new GsonRequest<>(
                Method.GET, request, HttpRecordingResponse[].class, listener, errorListener, params, user);
        gsonRequest.addHeader("X-Device-Model", foPlayerVersion);
        
        VolleyQueueSingleton.getInstance(mContext).getRequestQueue().add(gsonRequest);

    }

    public void scheduleRecording(String foPlayerVersion, Program program, Channel channel, GsonRequest.SuccessListener<HttpRecordingScheduleResponse,HttpRecordingScheduleRequest> listener, CustomErrorListener<HttpRecordingScheduleRequest> errorListener) {
        // The channel id and station id go to the constructor, and the full channel and program
        // objects are added by setters. The Gson below serializes only fields marked @Expose, so
        // those annotations decide what reaches the server.
        HttpRecordingScheduleRequest request = new HttpRecordingScheduleRequest(channel.getChannelId(),program.getStationId());
        Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
      
        request.setChannel(channel);
        request.setProgram(program);
        request.setUrl(mSetting.getPortalClientUrl()+String.format("/auth/rs/recordings2/%s", ""));
        GsonRequest gsonRequest = new GsonRequest<>(
                Method.POST, request, HttpRecordingScheduleResponse.class, listener, errorListener, null,
                new UserService(mContext).getActiveUser());
        gsonRequest.addHeader("X-Device-Model", foPlayerVersion);
        gsonRequest.addHeader("X-Notification-Type", "HEARTBEAT");
        // The body is the JSON of the request object, sent by POST as application/json to the same
        // recordings2 URL that loadRecordings uses.
        gsonRequest.setBodyContentType("application/json");
        gsonRequest.addBody(gson.toJson(request));
        VolleyQueueSingleton.getInstance(mContext).getRequestQueue().add(gsonRequest);
    }

    /**
     * Sends a DELETE for this customer recording id. The notification header follows the portal
     * version from a freshly read Setting: 31500 or higher sends HEARTBEAT, and 31499 sends NONE.
     */
    public void deleteRecording(Recording recording, String foPlayerVersion, boolean deleteImmediately, GsonRequest.SuccessListener<HttpRecordingDeleteResponse,HttpRecordingDeleteRequest> listener, CustomErrorListener<Recording> errorListener) {
        HttpRecordingDeleteRequest request = new HttpRecordingDeleteRequest();
        request.setDeleteImmediately(deleteImmediately);
        Setting setting = new SettingService(mContext).getSetting();
        request.setUrl(setting.getPortalClientUrl() + String.format("/auth/rs/recordings2/%s", recording.getCustomerRecordingId()));
        Map<String, String> params = new HashMap<String, String>();
        User user = new UserService(mContext).getActiveUser();
        request.setRecording(recording);
        GsonRequest gsonRequest = new GsonRequest<>(
                Method.DELETE, request, HttpRecordingDeleteResponse.class, listener, errorListener, params, user);
        gsonRequest.addHeader("X-Device-Model", foPlayerVersion);
        if(setting.getFokusOnVersion() >= 31500) {
            gsonRequest.addHeader("X-Notification-Type", "HEARTBEAT");
        } else {
            gsonRequest.addHeader("X-Notification-Type", "NONE");
        }
        
        VolleyQueueSingleton.getInstance(mContext).getRequestQueue().add(gsonRequest);
        // With deleteImmediately set, the local row and program flag are removed right after
        // queueing, without waiting for the server's answer.
        if(deleteImmediately) {
            deleteRecording(request.getRecording());
        }
    }
    
}
