package com.evlazo.android.fokusonlibrary.api;

import android.content.Context;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.evlazo.android.fokusonlibrary.access.http.GsonRequest;
import com.evlazo.android.fokusonlibrary.access.http.NetworkStatus;
import com.evlazo.android.fokusonlibrary.access.http.VolleyQueueSingleton;
import com.evlazo.android.fokusonlibrary.access.http.VolleyService;
import com.evlazo.android.fokusonlibrary.access.model.HttpPlaybackHeartbeatRequest;
import com.evlazo.android.fokusonlibrary.access.model.HttpPlaybackHeartbeatResponse;
import com.evlazo.android.fokusonlibrary.access.model.HttpPlaybackInfoRecordingRequest;
import com.evlazo.android.fokusonlibrary.access.model.HttpPlaybackInfoRecordingResponse;
import com.evlazo.android.fokusonlibrary.model.PlaybackInfoRecording;
import com.evlazo.android.fokusonlibrary.model.Recording;
import com.evlazo.android.fokusonlibrary.model.Setting;
import com.evlazo.android.fokusonlibrary.model.User;
import com.evlazo.android.fokusonlibrary.service.NpvrService;
import com.evlazo.android.fokusonlibrary.service.SettingService;
import com.evlazo.android.fokusonlibrary.service.UserService;
import com.evlazo.android.fokusonlibrary.transformer.PlaybackInfoRecordingTransformer;
import com.evlazo.fokuson.mediaplayer.FoMediaPlayer;

/**
 * Controller to be used by the Player to get and update playback information when playing a recording: <br>
 * 1. Get playback info <br>
 * 2. Start heartbeat mechanism for checking to be played item.
 *
 */
public class PlayerRecordingController extends BaseController {

    private static final String TAG = "PlayerRecordingController";

    /**
     * Singleton Controller object
     */
    private static PlayerRecordingController sInstance;

    /**
     * Listener registered for playback info.
     */
    private OnPlayerRecordingControllerListener mOnPlayerRecordingControllerListener;

    /**
     * UserService for loading current user.
     */
    private static UserService sUserService;

    /**
     * Playback session id, taken from the device's Android ID.
     */
    private static String sPlaybackSessionId;

    /**
     * Player device model.
     */

    private String mDeviceModel = "";

    /**
     * Id of the recording being played, used in the heartbeat url.
     */
    private String mRecordingId;

    /**
     * Handler used for playback call heartbeat runnable.
     */
    private static Handler sPlaybackHeartBeatHandler;

    /**
     * Runnable that invokes the playback heartbeat call every half lease lifetime.
     */
    private Runnable mPlaybackHeartBeatRunnable;

    /**
     * Life time of the playback lease. It is retrieved in/with the playback info respons.
     */
    private long mPlaybackLeaseLifeTime = -1;

    /**
     * Flag indicating if playback heartbeat mechanism has been started.
     */
    private boolean mPlaybackHeartbeatStarted = false;

    /**
     * Return singleton object of the Player Recording controller.
     *
     * @param context Application context
     * @return instance of PlayerRecordingController
     */
    public static PlayerRecordingController getInstance(Context context) {
        // Only the instance and its handler are created once. The user service and session id are
        // replaced on every call, and this context is what the heartbeat requests use later.
        PlayerRecordingController.setContext(context);
        if (PlayerRecordingController.sInstance == null){
            PlayerRecordingController.sInstance = new PlayerRecordingController();
            // A Handler built without a Looper binds to the calling thread's Looper. The first
            // call must therefore be made on a Looper thread, and heartbeats run on that thread.
            // Kept for the instance, so removeCallbacks reaches every runnable posted to it.
            PlayerRecordingController.sPlaybackHeartBeatHandler = new Handler();
        }
        PlayerRecordingController.sUserService = new UserService(getContext());
        // The session id is the device's Android ID, so every playback from this device sends the
        // same X-Playback-Session-Id.
        PlayerRecordingController.sPlaybackSessionId = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        return PlayerRecordingController.sInstance;
    }

    /**
     * Set OnPlayerRecordingControllerListener to use for the call backs.
     *
     * @param onPlayerRecordingControllerListener OnPlayerRecordingControllerListener call backs
     */
    public void registerOnPlayerRecordingControllerListener(OnPlayerRecordingControllerListener onPlayerRecordingControllerListener) {
        this.mOnPlayerRecordingControllerListener = onPlayerRecordingControllerListener;
    }

    /**
     * Unregister any OnPlayerRecordingControllerListener from the controller.
     */
    public void unRegisterOnPlayerRecordingControllerListener() {
        this.mOnPlayerRecordingControllerListener = null;
    }

    /**
     * Both arguments are dereferenced at once, so neither may be null. The id and model are stored
     * before the request because the heartbeat runnable reads these fields each time it runs, so a
     * new recording also retargets a running heartbeat.
     */
    public void getPlaybackInfoAndStartHeartbeat(Recording recording, FoMediaPlayer foMediaPlayer) {

        NpvrService npvrService = new NpvrService(getContext());
        mRecordingId = recording.getRecordingId();
        mDeviceModel = foMediaPlayer.getFoPlayerVersion();
        npvrService.getPlaybackInfo(recording, foMediaPlayer, sPlaybackSessionId, createPlaybackInfoSucccesListener(),
                createPlaybackInfoErrorListener());
    }

    private GsonRequest.SuccessListener<HttpPlaybackInfoRecordingResponse[], HttpPlaybackInfoRecordingRequest> createPlaybackInfoSucccesListener() {

        return new GsonRequest.SuccessListener<HttpPlaybackInfoRecordingResponse[], HttpPlaybackInfoRecordingRequest>() {
            @Override
            public void onResponse(HttpPlaybackInfoRecordingResponse[] httpPlaybackInfoResponses, HttpPlaybackInfoRecordingRequest httpPlaybackInfoRecordingRequest) {
                Log.d(TAG, "Success loading playback info recording");
                // Only a lease header on the first response element can start the heartbeat. An
                // empty array still reaches the listener, but no heartbeat starts.
                boolean leaseLifetimeFound = false;
                if (httpPlaybackInfoResponses.length > 0) {
                    HttpPlaybackInfoRecordingResponse httpPlaybackInfoRecordingResponse = httpPlaybackInfoResponses[0];
                    if (httpPlaybackInfoRecordingResponse.getHeaders() != null && httpPlaybackInfoRecordingResponse.getHeaders().containsKey("X-Playback-Lease-Lifetime")) {
                        // The header value is used as milliseconds by postDelayed. A non-numeric
                        // value makes parseLong throw a NumberFormatException out of this
                        // callback.
                        mPlaybackLeaseLifeTime = Long.parseLong(httpPlaybackInfoRecordingResponse.getHeaders().get("X-Playback-Lease-Lifetime"));
                        leaseLifetimeFound = true;
                    }
                }
                // The lifetime is clamped to at least 1000 ms, even when no header came. For
                // example, a header of "400" gives 1000, and a missing header turns the initial
                // -1 into 1000.
                if (mPlaybackLeaseLifeTime < 1000) {
                    mPlaybackLeaseLifeTime = 1000;
                }
                Log.d(TAG, "Playback lease liftime found: " + leaseLifetimeFound + ", " + mPlaybackLeaseLifeTime);
                // The heartbeat starts once, and only when the server sent a lease. A later call
                // while it runs only changes the lifetime, which takes effect at the next repost.
                if (leaseLifetimeFound && !mPlaybackHeartbeatStarted) {
                    startPlaybackHeartbeatThread();
                }
                // The listener is told on every success, whether or not a heartbeat started, and
                // receives the whole response array transformed.
                if (mOnPlayerRecordingControllerListener != null) {
                    PlaybackInfoRecordingTransformer playbackInfoRecordingTransformer = new PlaybackInfoRecordingTransformer();
                    PlaybackInfoRecording playbackInfoRecording = playbackInfoRecordingTransformer.httpPlaybackInfoResponseToPlaybackInfo(httpPlaybackInfoResponses);
                    Log.d(TAG, "Playback info recording: " + playbackInfoRecording);
                    mOnPlayerRecordingControllerListener.onPlayerRecordingControllerPlaybackInfo(
                            NetworkStatus.SUCCESS,
                            playbackInfoRecording);
                }
            }
        };
    }


    private Response.ErrorListener createPlaybackInfoErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "Error: " + error.getMessage());
                // On failure no heartbeat is started, and the listener gets a null playback info
                // with the status derived from the error.
                if (mOnPlayerRecordingControllerListener != null) {
                    mOnPlayerRecordingControllerListener.onPlayerRecordingControllerPlaybackInfo(VolleyService.getVolleyErrorNetworkStatus(error), null);
                }
            }
        };
    }

    /**
     * Starts recording playback heartbeat thread that invokes the playback heartbeat
     * call every half of the lease lifetime returned from the playback info call, so that each
     * renewal reaches the server before the lease lapses.
     *
     */
    private void startPlaybackHeartbeatThread() {

        // This is not a separate thread: the runnable runs on the Looper of
        // sPlaybackHeartBeatHandler.
        this.mPlaybackHeartbeatStarted = true;
        // The pending previous runnable is removed before the field is replaced; otherwise it
        // could no longer be cancelled and would keep firing.
        sPlaybackHeartBeatHandler.removeCallbacks(mPlaybackHeartBeatRunnable);
        
        // Each run sends one PUT and then reposts itself, reading the lifetime again. A lifetime
        // updated by a heartbeat response therefore sets the next interval.
        mPlaybackHeartBeatRunnable = new Runnable() {
            @Override
            public void run() {

                Log.d(TAG, "Running recording playback heartbeat");
                HttpPlaybackHeartbeatRequest request = new HttpPlaybackHeartbeatRequest();
                RequestQueue requestQueue = VolleyQueueSingleton.getInstance(PlayerRecordingController.getContext()).getRequestQueue();
                SettingService settingService = new SettingService(PlayerRecordingController.getContext());
                Setting setting = settingService.getSetting();
                User user = sUserService.getActiveUser();
                // The URL is rebuilt on each run, so it follows the current portal URL and the
                // current recording id.
                request.setUrl(setting.getPortalClientUrl()+ String.format("/auth/rs/recordings/%s/playing", mRecordingId));

                GsonRequest<HttpPlaybackHeartbeatResponse, HttpPlaybackHeartbeatRequest> httpPlaybackHeartbeatRequest = new GsonRequest<HttpPlaybackHeartbeatResponse, HttpPlaybackHeartbeatRequest>(
                        Request.Method.PUT, request, HttpPlaybackHeartbeatResponse.class, createPlaybackHeartbeatSucccesListener(), createPlaybackHeatbeatErrorListener(), null, user);

                httpPlaybackHeartbeatRequest.setBodyContentType("application/json");
                httpPlaybackHeartbeatRequest.addHeader("X-Device-Model", PlayerRecordingController.this.mDeviceModel);
                httpPlaybackHeartbeatRequest.addHeader("X-Playback-Session-Id", sPlaybackSessionId);
                httpPlaybackHeartbeatRequest.addHeader("X-Guest-Login", "false");

                requestQueue.add(httpPlaybackHeartbeatRequest);
                // stopPlaybackHeartbeat sets the lifetime to -1, so this check ends the repost
                // chain.
                if (mPlaybackLeaseLifeTime > 0) {
                    sPlaybackHeartBeatHandler.postDelayed(PlayerRecordingController.this.mPlaybackHeartBeatRunnable, mPlaybackLeaseLifeTime / 2);
                }
            }
        };

        // The first heartbeat is sent half a lease lifetime after start, not immediately. After
        // the clamp in the success listener the lifetime here is at least 1000.
        if (mPlaybackLeaseLifeTime > 0) {
            sPlaybackHeartBeatHandler.postDelayed(mPlaybackHeartBeatRunnable, mPlaybackLeaseLifeTime / 2);
        }
    }

    public void stopPlaybackHeartbeat() {

        // Resetting the flag and lifetime lets the next playback info response start a fresh
        // heartbeat.
        this.mPlaybackHeartbeatStarted = false;
        this.mPlaybackLeaseLifeTime = -1;
        sPlaybackHeartBeatHandler.removeCallbacks(mPlaybackHeartBeatRunnable);

        // A DELETE to the same playing URL is sent on every stop, even if no heartbeat was
        // started.
        HttpPlaybackHeartbeatRequest request = new HttpPlaybackHeartbeatRequest();
        RequestQueue requestQueue = VolleyQueueSingleton.getInstance(PlayerRecordingController.getContext()).getRequestQueue();
        SettingService settingService = new SettingService(PlayerRecordingController.getContext());
        Setting setting = settingService.getSetting();
        User user = sUserService.getActiveUser();
        request.setUrl(setting.getPortalClientUrl()+ String.format("/auth/rs/recordings/%s/playing", mRecordingId));

        GsonRequest<HttpPlaybackHeartbeatResponse, HttpPlaybackHeartbeatRequest> httpPlaybackHeartbeatRequest = new GsonRequest<HttpPlaybackHeartbeatResponse, HttpPlaybackHeartbeatRequest>(
                Request.Method.DELETE, request, HttpPlaybackHeartbeatResponse.class, createPlaybackHeartbeatSucccesListener(), createPlaybackHeatbeatErrorListener(), null, user);

        httpPlaybackHeartbeatRequest.addHeader("Content-Type", "application/json");
        httpPlaybackHeartbeatRequest.addHeader("X-Playback-Session-Id", sPlaybackSessionId);
        requestQueue.add(httpPlaybackHeartbeatRequest);
    }

    private GsonRequest.SuccessListener<HttpPlaybackHeartbeatResponse, HttpPlaybackHeartbeatRequest> createPlaybackHeartbeatSucccesListener() {

        return new GsonRequest.SuccessListener<HttpPlaybackHeartbeatResponse, HttpPlaybackHeartbeatRequest>() {
            @Override
            public void onResponse(HttpPlaybackHeartbeatResponse httpPlaybackHeartbeatResponse, HttpPlaybackHeartbeatRequest httpPlaybackHeartbeatRequest) {
                // This listener also serves the DELETE request. A lease header is clamped like the
                // first one; for example, "30000" makes the next PUT follow 15 s after the current
                // one.
                if (httpPlaybackHeartbeatResponse.getHeaders() != null && httpPlaybackHeartbeatResponse.getHeaders().containsKey("X-Playback-Lease-Lifetime")) {
                    mPlaybackLeaseLifeTime = Long.parseLong(httpPlaybackHeartbeatResponse.getHeaders().get("X-Playback-Lease-Lifetime"));
                    if (mPlaybackLeaseLifeTime < 1000) {
                        mPlaybackLeaseLifeTime = 1000;
                    }
                }
                Log.d(TAG, "Success invoking playing heartbeat: " + mPlaybackLeaseLifeTime);
            }
        };
    }

    private Response.ErrorListener createPlaybackHeatbeatErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Failures are only logged; the heartbeat keeps its schedule and retries at the
                // next interval.
                Log.e(TAG, "Could not invoke playback heartbeat on the server", error);
            }
        };
    }

    /**
     * Listener that contains call backs available form PlayerRecordingController.
     *
     */
    public interface OnPlayerRecordingControllerListener {
        /**
         * OnPlayerRecordingControllerListener response method that is called with the playback info item.
         *
         * @param networkStatus Network state information + status code.
         * @param playbackInfo playbackInfoRecording
         */
        void onPlayerRecordingControllerPlaybackInfo(NetworkStatus networkStatus, PlaybackInfoRecording playbackInfo);
    }

}
