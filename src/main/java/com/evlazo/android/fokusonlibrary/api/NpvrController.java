/*
 * Manages network recordings: it loads the recording list from the server into the local store,
 * schedules and deletes recordings, and keeps per-recording UI lock flags in step with the active
 * user. Requests go out through NpvrService with listeners built here. Their callbacks write
 * results to the store through fresh NpvrService instances and report to the registered loader or
 * scheduling listener. Loading, scheduling with a Location header and scheduling failure all end
 * by calling syncParentalLocks, which recomputes the lock flags in the background. A content
 * observer on the programs URI tells the observed program's listener whenever that program's
 * recording state may have changed.
 */
package com.evlazo.android.fokusonlibrary.api;

import android.content.Context;
import android.content.CursorLoader;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.evlazo.android.fokusonlibrary.access.http.CustomErrorListener;
import com.evlazo.android.fokusonlibrary.access.http.GsonRequest;
import com.evlazo.android.fokusonlibrary.access.http.NetworkStatus;
import com.evlazo.android.fokusonlibrary.access.http.VolleyService;
import com.evlazo.android.fokusonlibrary.access.model.ContentProviderContractPrograms;
import com.evlazo.android.fokusonlibrary.access.model.HttpRecordingDeleteRequest;
import com.evlazo.android.fokusonlibrary.access.model.HttpRecordingDeleteResponse;
import com.evlazo.android.fokusonlibrary.access.model.HttpRecordingRequest;
import com.evlazo.android.fokusonlibrary.access.model.HttpRecordingResponse;
import com.evlazo.android.fokusonlibrary.access.model.HttpRecordingScheduleRequest;
import com.evlazo.android.fokusonlibrary.access.model.HttpRecordingScheduleResponse;
import com.evlazo.android.fokusonlibrary.model.Channel;
import com.evlazo.android.fokusonlibrary.model.ChannelLock;
import com.evlazo.android.fokusonlibrary.model.Program;
import com.evlazo.android.fokusonlibrary.model.Recording;
import com.evlazo.android.fokusonlibrary.model.RecordingParentalLock;
import com.evlazo.android.fokusonlibrary.model.RecordingScheduleState;
import com.evlazo.android.fokusonlibrary.model.User;
import com.evlazo.android.fokusonlibrary.service.AsyncTaskThreadPool;
import com.evlazo.android.fokusonlibrary.service.ChannelService;
import com.evlazo.android.fokusonlibrary.service.NpvrService;
import com.evlazo.android.fokusonlibrary.service.ProgramService;
import com.evlazo.android.fokusonlibrary.service.UserService;
import com.evlazo.android.fokusonlibrary.transformer.NpvrTransformer;

public class NpvrController extends BaseController {

    private static final String TAG = NpvrController.class.getSimpleName();

    /**
     * Created once on the first getInstance call together with the two static services; later
     * calls only set the context, so the services keep the context from the first call.
     */
    private static NpvrController sInstance;
    private static NpvrService sNpvrService;
    private static UserService sUserService;
    /**
     * Receives the outcome of loadRecordings; at most one listener is held.
     */
    private OnRecordingsLoaderListener mOnRecordingsLoaderListener;
    private OnRecordingStateChangedForProgramListener mOnProgramChangedRecordableStateListener;
    /**
     * Receives both scheduling and deletion results.
     */
    private OnRecordingsSchedulingListener mOnRecordingsSchedulingListener;
    /**
     * Copy of the program under observation; the content observer updates its recording flag in
     * place.
     */
    private Program mObservableProgram;

    public static NpvrController getInstance(Context context) {
        setContext(context);
        if (sInstance == null) {
            sInstance = new NpvrController();
            sUserService = new UserService(getContext());
            sNpvrService = new NpvrService(getContext());
        }
        return sInstance;
    }




    public void registerOnRecordingsLoaderListener(OnRecordingsLoaderListener onRecordingsLoaderListener) {
        mOnRecordingsLoaderListener = onRecordingsLoaderListener;
    }

    public void unRegisterOnRecordingsLoaderListener() {
        mOnRecordingsLoaderListener = null;
    }

    public void registerOnRecordingSchedulingListener(OnRecordingsSchedulingListener onRecordingsSchedulingListener) {
        mOnRecordingsSchedulingListener = onRecordingsSchedulingListener;
    }

    public void unRegisterOnRecordingsSchedulingListener() {
        mOnRecordingsSchedulingListener = null;
    }


    /**
     * Built in the field initialiser during the first getInstance call; the Handler binds to that
     * thread's looper, so onChange runs on that thread.
     */
    ContentObserver recordingContentObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange, Uri uri) {
            super.onChange(selfChange);
            // A listener and a program are both required, so changes that arrive before any
            // program was given or after unregistration are ignored.
            if (mOnProgramChangedRecordableStateListener != null && mObservableProgram != null) {
                // Requeries the store on every change under the URI, because the notification does
                // not say which program changed.
                boolean isRecording = new NpvrService(getContext()).hasProgramAttachedRecording(mObservableProgram);
                mObservableProgram.setRecording(isRecording);
                mOnProgramChangedRecordableStateListener.onRecordingChangedState(isRecording);
            }
        }

    };

    /**
     * Register OnRecordingStateChangedForProgramListener, which is called when program content changes alter the
     * recording state of the observed program.
     * @param program to observe; a copy is kept. If null, the previously observed program is kept.
     * @param onProgramChangedRecordableStateListener listener to notify; use unRegister* to stop callbacks
     */
    public void registerOnRecordingStateChangedForProgramListener(Program program,
            OnRecordingStateChangedForProgramListener onProgramChangedRecordableStateListener) {
        mOnProgramChangedRecordableStateListener = onProgramChangedRecordableStateListener;
        if (program != null) {
            try {
                mObservableProgram = (Program) program.clone();
            } catch (CloneNotSupportedException e) {
            }
        }
        // Unregistering first keeps the observer from being registered twice when this method is
        // called repeatedly.
        getContext().getContentResolver().unregisterContentObserver(recordingContentObserver);
        // Passing true makes changes to descendant URIs also trigger onChange.
        getContext().getContentResolver().registerContentObserver(ContentProviderContractPrograms.CONTENT_URI, true, recordingContentObserver);

    }

    /**
     * Stops the callbacks; the observed program copy stays in place.
     */
    public void unRegisterRecordingStateChangedForProgramListener() {
        mOnProgramChangedRecordableStateListener = null;
        getContext().getContentResolver().unregisterContentObserver(recordingContentObserver);
    }


    /**
     * Get Recording for program.
     * @param program
     * @return recording or null.
     */
    public Recording getRecording(Program program) {
        Recording recording = null;
        // The cursor may hold several rows for the program; moveToLast takes the last row in the
        // cursor's order, and an empty cursor leaves the result null.
        Cursor recordingCursor = sNpvrService.getAllRecordingsCursor(program);
        if (recordingCursor.moveToLast() == true) {
            recording = new NpvrTransformer().cursorToRecording(recordingCursor);
        }
        // Closed on both paths, since this method opened the cursor.
        recordingCursor.close();
        return recording;
    }



    /**
     * Get Recording by recording Id.
     * @param recordingId
     * @return recording or null.
     */
    public Recording getRecording(long recordingId) {
        return sNpvrService.getRecording(recordingId);
    }

     /**
     * Updates the UI parental lock flags of all stored recordings in the background, based on each recording's
     * parental lock and the active user's age rating.
     */
    public void syncParentalLocks() {
        // Runs on the library's shared executor rather than AsyncTask's default one.
        new SyncParentalLocksAllRecordingsTask().executeOnExecutor(AsyncTaskThreadPool.FOKUSON_THREAD_EXECUTOR);
    }

    public void loadRecordings(String foPlayerVersion) {
        // Success and error both report to mOnRecordingsLoaderListener; the downloaded recordings
        // are stored afterwards by a background task.
        sNpvrService.loadRecordings(foPlayerVersion, createRecordingSuccessListener(), createRecordingErrorListener());
    }


    private GsonRequest.SuccessListener<HttpRecordingResponse[], HttpRecordingRequest> createRecordingSuccessListener() {
        return new GsonRequest.SuccessListener<HttpRecordingResponse[], HttpRecordingRequest>() {
            @Override
            public void onResponse(HttpRecordingResponse[] httpRecordingResponse, HttpRecordingRequest httpRecordingRequest) {
                // SUCCESS is reported right after the store task starts, so the listener hears of
                // it before the recordings are written.
                new AddRecordingsToDbAsyncTask().executeOnExecutor(AsyncTaskThreadPool.FOKUSON_THREAD_EXECUTOR, httpRecordingResponse);
                if (mOnRecordingsLoaderListener != null) {
                    mOnRecordingsLoaderListener.onRecordingsLoaded(NetworkStatus.SUCCESS);

                }
            }
        };
    }

    private Response.ErrorListener createRecordingErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                if (mOnRecordingsLoaderListener != null) {
                    // The error is reduced to a NetworkStatus and the store is not touched.
                    mOnRecordingsLoaderListener.onRecordingsLoaded(VolleyService.getVolleyErrorNetworkStatus(volleyError));

                }

            }
        };
    }

    /**
     * A new service is built per call, so the loader uses the current context.
     */
    public CursorLoader getActiveRecordingListCursorLoader() {
        return new NpvrService(getContext()).getRecordingListCursorLoader();
    }

    public CursorLoader getScheduledRecordingListCursorLoader() {
        return new NpvrService(getContext()).getScheduledListCursorLoader();
    }

    public void scheduleRecording(String foPlayerVersion, Program program, Channel channel) {

        // This object goes only to the error listener, so that a failure can still report which
        // channel and program were involved.
        HttpRecordingScheduleRequest httpRecordingScheduleRequest = new HttpRecordingScheduleRequest(
                channel.getChannelId(), program.getStationId());
        httpRecordingScheduleRequest.setChannel(channel);
        httpRecordingScheduleRequest.setProgram(program);

        sNpvrService.scheduleRecording(foPlayerVersion, program, channel, createRecordingScheduleSuccessListener(),
                createCustomRecordingScheduleErrorListener(httpRecordingScheduleRequest));
    }

    private GsonRequest.SuccessListener<HttpRecordingScheduleResponse, HttpRecordingScheduleRequest> createRecordingScheduleSuccessListener() {
        return new GsonRequest.SuccessListener<HttpRecordingScheduleResponse, HttpRecordingScheduleRequest>() {
            @Override
            public void onResponse(HttpRecordingScheduleResponse response, HttpRecordingScheduleRequest request) {

                // Success is reported before the local store is updated.
                if (mOnRecordingsSchedulingListener != null) {
                    mOnRecordingsSchedulingListener.onRecordingScheduled(NetworkStatus.SUCCESS,
                            RecordingScheduleState.SUCCESS, request.getChannel(), request.getProgram());
                }

                final NpvrService npvrService = new NpvrService(getContext());

                // Without a Location header the store is left unchanged and no lock sync runs.
                if (response.getHeaders().containsKey("Location")) {
                    // The recording id is the last path segment of the Location header
                    String locationUrl = (String) response.getHeaders().get("Location");
                    // For example, a header ending in /recordings/4711 yields 4711; Long.valueOf
                    // throws if the last segment is not a number.
                    String recordingIdStr = locationUrl.substring(locationUrl.lastIndexOf("/") + 1, locationUrl.length());
                    long recordingId = Long.valueOf(recordingIdStr);

                    Channel channel = request.getChannel();
                    Program program = request.getProgram();
                    // Channel and program are reloaded from the store by their ids, so the
                    // recording is built from stored data rather than from the objects held in the
                    // request.
                    channel = new ChannelService(getContext()).getChannel(channel.getId());
                    program = new ProgramService(getContext()).getProgram(program.getId());

                    NpvrTransformer npvrTransformer = new NpvrTransformer();
                    long lastUpdateTime = npvrService.getRecordingUpdateTimestamp();
                    // -1 means no stored update time exists, so the current time is used instead.
                    if (lastUpdateTime == -1L) {
                        lastUpdateTime = System.currentTimeMillis();
                    }
                    Recording recording = npvrTransformer.programAndChannelToRecording(program, channel, recordingId, lastUpdateTime,
                            getRecordingParentalLock(channel), "");

                    // Updates the existing row first and inserts only when the update touched zero
                    // rows.
                    if (npvrService.updateNewScheduledRecordingSynchonous(recording) == 0) {
                        npvrService.insertNewScheduledRecording(recording);
                    }
                    // All recording must be filtered to change parental locks based on the active user.
                    syncParentalLocks();
                }

            }
        };
    }

    /**
     * Derives a recording's lock from its channel and the overwrite setting; the result stays
     * UNLOCKED when the channel is null or the version check fails. For example, a parental-locked
     * channel with an UNLOCKED channel lock gives UNLOCKED when overwriting is allowed and LOCKED
     * when it is not.
     */
    private RecordingParentalLock getRecordingParentalLock(Channel channel) {

        RecordingParentalLock recordingParentalLock = RecordingParentalLock.UNLOCKED;
        final SettingController settingController = SettingController.getInstance(getContext());
        boolean canOverwriteParentalLocks = settingController.loadCanOverwriteParentalLocks();
        // Channel locks only apply from FokusOn version 31500 on
        if (settingController.getSetting().getFokusOnVersion() >= 31500L && channel != null) {

            if (channel.isParentalLock()) {
                if (canOverwriteParentalLocks == true) {
                    if (channel.getChannelLock() == ChannelLock.LOCKED) {
                        recordingParentalLock = RecordingParentalLock.LOCKED;
                    } else if (channel.getChannelLock() == ChannelLock.UNLOCKED) {
                        // An explicitly unlocked channel clears its UI parental lock.
                        channel.setUiParentalLocked(false);
                        recordingParentalLock = RecordingParentalLock.UNLOCKED;
                    } else {
                        // Reached for any other channel lock value; isParentalLock is already true
                        // here, so this yields LOCKED.
                        recordingParentalLock = channel.isParentalLock() ? RecordingParentalLock.LOCKED : RecordingParentalLock.UNLOCKED;
                    }
                } else {
                    // Without overwrite permission, a parental-locked channel locks the recording
                    // whatever its channel lock is.
                    recordingParentalLock = RecordingParentalLock.LOCKED;
                }
            } else {
                // A channel without a parental lock locks the recording only when its channel lock
                // is LOCKED.
                recordingParentalLock = channel.getChannelLock() == ChannelLock.LOCKED ? RecordingParentalLock.LOCKED : RecordingParentalLock.UNLOCKED;
            }

        }
        return recordingParentalLock;
    }

    /**
     * The request is bound to the listener, so the callback receives it back as genericObject.
     */
    private CustomErrorListener<HttpRecordingScheduleRequest> createCustomRecordingScheduleErrorListener(HttpRecordingScheduleRequest request) {

        return new CustomErrorListener<>(new CustomErrorListener.OnCustomErrorListener<HttpRecordingScheduleRequest>() {
            @Override
            public void onError(VolleyError volleyError, HttpRecordingScheduleRequest genericObject) {
                if (mOnRecordingsSchedulingListener != null) {

                    NpvrService npvrService = new NpvrService(getContext());
                    RecordingScheduleState recordingScheduleState = RecordingScheduleState.UNKNOWN;

                    // The state stays UNKNOWN unless the server returned a body, which the service
                    // then parses.
                    if (volleyError != null) {
                        if (volleyError.networkResponse != null) {
                            if (volleyError.networkResponse.data != null) {
                                // Decoded with the platform default charset.
                                String jsonErrorMsg = new String(volleyError.networkResponse.data);
                                recordingScheduleState = npvrService.getRecordingScheduleState(jsonErrorMsg);
                            }
                        }
                    }

                    mOnRecordingsSchedulingListener.onRecordingScheduled(VolleyService.getVolleyErrorNetworkStatus(volleyError),
                            recordingScheduleState, genericObject.getChannel(), genericObject.getProgram());

                }
                // Runs even when no scheduling listener is registered.
                syncParentalLocks();
            }
        }, request);
    }

    /**
     * deleteImmediately travels with the request; the success listener reads it back to decide
     * whether to remove the local row.
     */
    public void deleteRecording(Recording recording, String foPlayerVersion, boolean deleteImmediately) {

        if (recording != null) {
            sNpvrService.deleteRecording(recording, foPlayerVersion, deleteImmediately, createRecordingDeleteSuccessListener(), createRecordingDeleteErrorListener(recording));

        } else {
            Log.e(TAG, "Recording is null - cannot be deleted");

            if (mOnRecordingsSchedulingListener != null) {
                // A null recording is reported as an unknown error through the same delete
                // callback, and no request is sent.
                mOnRecordingsSchedulingListener.onRecordingDeleted(NetworkStatus.UNKOWN_ERROR);
            }
        }
    }

    private GsonRequest.SuccessListener<HttpRecordingDeleteResponse, HttpRecordingDeleteRequest> createRecordingDeleteSuccessListener() {
        return new GsonRequest.SuccessListener<HttpRecordingDeleteResponse, HttpRecordingDeleteRequest>() {
            @Override
            public void onResponse(HttpRecordingDeleteResponse response, HttpRecordingDeleteRequest request) {

                final NpvrService npvrService = new NpvrService(getContext());
                // The local row is removed only when the deletion was not immediate; when
                // deleteImmediately is set, this listener leaves the store as it is.
                if (request.isDeleteImmediately() == false) {
                    npvrService.deleteRecording(request.getRecording());
                }

                if (mOnRecordingsSchedulingListener != null) {
                    mOnRecordingsSchedulingListener.onRecordingDeleted(NetworkStatus.SUCCESS);
                }
            }
        };
    }

    private CustomErrorListener<Recording> createRecordingDeleteErrorListener(Recording recording) {
        return new CustomErrorListener<>(new CustomErrorListener.OnCustomErrorListener<Recording>() {
            @Override
            public void onError(VolleyError volleyError, Recording genericObject) {
                NpvrService npvrService =  new NpvrService(getContext());
                // On failure the recording is written back, updating its row or inserting it if no
                // row matched.
                if (npvrService.updateRecordingSynchronous(genericObject)== 0) {
                    npvrService.insertRecording(genericObject);
                }
                if (mOnRecordingsSchedulingListener != null) {
                    mOnRecordingsSchedulingListener.onRecordingDeleted(VolleyService.getVolleyErrorNetworkStatus(volleyError));
                }
            }
        }, recording);
    }

    public interface OnRecordingsLoaderListener {

        public void onRecordingsLoaded(NetworkStatus networkStatus);
    }


    public interface OnRecordingStateChangedForProgramListener {

        /**
         * Called with the freshly read state on every observed change, even when the state is the
         * same as before.
         */
        public void onRecordingChangedState(boolean isRecording);
    }

    /**
     * Carries both scheduling and deletion outcomes; onRecordingScheduled also passes the channel
     * and program so callers can tell which request finished.
     */
    public interface OnRecordingsSchedulingListener {

        public void onRecordingScheduled(NetworkStatus networkStatus, RecordingScheduleState recordingScheduleState,
                Channel channel, Program program);

        public void onRecordingDeleted(NetworkStatus networkStatus);
    }

    /**
     * Writes a downloaded recording list into the store off the main thread.
     */
    private class AddRecordingsToDbAsyncTask extends AsyncTask<HttpRecordingResponse, Void, Void> {

        @Override
        protected Void doInBackground(HttpRecordingResponse... params) {
            if (isCancelled() == false) {

                final ChannelService channelService = new ChannelService(getContext());

                // One timestamp is shared by every recording in this pass and is then passed to
                // removeObsoleteRecordings.
                long lastUpdateTime = System.currentTimeMillis();
                NpvrTransformer npvrTransformer = new NpvrTransformer();
                final NpvrService npvrService = new NpvrService(getContext());

                for (Recording recording : npvrTransformer.httpRecordingListResponseToRecordingList(params, lastUpdateTime)) {
                    // The lock is computed from the stored channel; if null comes back,
                    // getRecordingParentalLock yields UNLOCKED.
                    Channel channel = channelService.getChannelFromChannelId(recording.getChannelId());
                    recording.setRecordingParentalLock(getRecordingParentalLock(channel));

                    if (npvrService.updateRecordingSynchronous(recording)== 0) {
                        npvrService.insertRecording(recording);
                    }
                }
                npvrService.removeObsoleteRecordings(lastUpdateTime);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {

            // Runs on the main thread after the store has been written, so the lock sync sees the
            // new rows.
            syncParentalLocks();
        }
    }

    /**
     * Recomputes the UI lock flag of every stored recording, writing a row only when its flag
     * actually changes.
     */
    private class SyncParentalLocksAllRecordingsTask extends AsyncTask<Object, Void, Void> {

        @Override
        protected Void doInBackground(Object... params) {
            if (isCancelled() == false) {

                final User user = sUserService.getActiveUser();

                // Check every recording against its parental lock and the active user's age rating
                final Cursor cursor = sNpvrService.getAllRecordingsCursor();
                NpvrTransformer npvrTransformer = new NpvrTransformer();
                while (cursor.moveToNext()) {
                    final Recording recording = npvrTransformer.cursorToRecording(cursor);
                    // A LOCKED recording is always UI-locked, whatever the user's age rating.
                    if (recording.getRecordingParentalLock() == RecordingParentalLock.LOCKED) {
                        if (recording.isUiParentalLocked() == false) {
                            recording.setUiParentalLocked(true);
                            sNpvrService.updateUiParentalLockFlagsSyncronous(recording);
                        }
                    } else {
                        // No minimum age on the recording while the user has an age rating.
                        if (recording.getMinimumAge() == 0 && user.getAgeRating() > 0) {
                                if (recording.isUiParentalLocked() == false) {
                                    recording.setUiParentalLocked(true);
                                    sNpvrService.updateUiParentalLockFlagsSyncronous(recording);
                                }
                        } else
                        // Minimum age is greater than the age rating of the current user.
                        if (user.getAgeRating() < recording.getMinimumAge() && user.getAgeRating() > 0) {
                            // Example: minimum age 16 with user rating 12 locks; minimum age 12
                            // with rating 16 falls through to the unlock branch.
                            if (recording.isUiParentalLocked() == false) {
                                recording.setUiParentalLocked(true);
                                sNpvrService.updateUiParentalLockFlagsSyncronous(recording);
                            }
                        } else {
                            // Reached when the user has no age rating or is old enough; a flag
                            // that was set before is cleared.
                            if (recording.isUiParentalLocked()) {
                                recording.setUiParentalLocked(false);
                                sNpvrService.updateUiParentalLockFlagsSyncronous(recording);
                            }
                        }

                    }

                }
                cursor.close();
            }
            return null;
        }

        /**
         * Nothing happens after the sync and no listener is notified.
         */
        @Override
        protected void onPostExecute(Void aVoid) {

        }
    }

}
