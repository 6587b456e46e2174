/*
 * Puts a VOPlayer instance behind the FoMediaPlayer interface inside an Android Fragment, and
 * turns the player's events into FoMediaPlayerCallback calls. newInstance stores the properties in
 * the fragment arguments, and onActivityCreated reads them back to build the DRM boot address and
 * company name. onCreateView inflates the layout and registers for surface events, and onResume
 * runs the platform benchmark once before reporting that the player is ready. play() validates the
 * URL, creates or resets the player and starts an asynchronous prepare; onPrepared then starts
 * playback. Any failure sets mErrorState, which blocks most controls and makes the next play()
 * build a fresh player; subtitle and audio selections are applied later through delayed Handler
 * posts.
 */
package com.evlazo.fokuson.mediaplayer.fragment;

import android.app.Fragment;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.evlazo.fokuson.mediaplayer.FoMediaPlayer;
import com.evlazo.fokuson.mediaplayer.FoMediaPlayerAudioTrack;
import com.evlazo.fokuson.mediaplayer.FoMediaPlayerCallback;
import com.evlazo.fokuson.mediaplayer.FoMediaPlayerError;
import com.evlazo.fokuson.mediaplayer.FoMediaPlayerMetadata;
import com.evlazo.fokuson.mediaplayer.FoMediaPlayerProperties;
import com.evlazo.fokuson.mediaplayer.FoMediaPlayerStreamingProfile;
import com.evlazo.fokuson.mediaplayer.FoMediaPlayerSubtitle;
import com.evlazo.fokuson.mediaplayer.FoMediaPlayerTVFormat;
import com.evlazo.fokuson.mediaplayer.R;
import com.evlazo.fokuson.mediaplayer.service.PlayerService;
import com.viaccessorca.exceptions.VOException;
import com.viaccessorca.voplayer.VOAudioTrack;
import com.viaccessorca.voplayer.VOPlayer;
import com.viaccessorca.voplayer.VOSubtitleTrack;
import com.viaccessorca.voplayer.VOSurfaceView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * The Fokuson QP Android media player.
 */
public class FoMediaPlayerFragment extends Fragment implements FoMediaPlayer, SurfaceHolder.Callback, VOPlayer.OnBufferingUpdateListener,
        VOPlayer.OnCompletionListener, VOPlayer.OnErrorListener, VOPlayer.OnInfoListener, VOPlayer.OnPreparedListener,
        VOPlayer.OnSeekCompleteListener, VOPlayer.OnVideoSizeChangedListener {
  /**
   * Argument key for the serialized FoMediaPlayerProperties: newInstance writes it and
   * onActivityCreated reads it back.
   */
  private static final String BUNDLE_KEY_FO_MEDIAPLAYER_PROPERTIES = "BUNDLE_KEY_FO_MEDIAPLAYER_PROPERTIES";
  protected static final String TAG = "FoMediaPlayerFragment";
  private RelativeLayout mContainerRelativeView;
  // Member fields:
  private VOPlayer mMediaPlayer = null;
  /**
   * Set in surfaceCreated and never cleared here; preparePlayback refuses to start until it is
   * true.
   */
  private boolean mSurfaceCreated = false;
  private VOSurfaceView mDisplaySurface = null;
  private FrameLayout mContainerFrameLayoutView;
  private View mRootView;
  /**
   * Startup bitrate in kbps, recomputed by preparePlayback for each stream; it stays -1 until the
   * first prepare.
   */
  private int mTypicalHLSBitrate = -1;
  /**
   * Holds "url:port" built from the properties in onActivityCreated, and is handed to the player's
   * DRM agent as its boot address before each prepare.
   */
  private String mVmxBootAddress = "";
  private String mVmxCompanyName = "";
  private FoMediaPlayerProperties mFoMediaPlayerProperties;
  private FoMediaPlayerCallback mFoMediaPlayerCallback;
  /**
   * Controls whether logDebugData forwards messages to the callback's onDebug.
   */
  private boolean mDebugEnabled = false;
  /**
   * Subtitle list last reported to the callback. updateSubtitleData replaces the whole list only
   * when it detects a change, and getSubtitles returns this same list object.
   */
  private List<FoMediaPlayerSubtitle> mSubtitles = new ArrayList<FoMediaPlayerSubtitle>();
  /**
   * Index into mSubtitles of the track the player reports as selected, or -1 when none is
   * selected.
   */
  private int mSubtitlesSelectedIndex = -1;
  /**
   * Set after the first benchmark callback, so later resumes of the same fragment instance skip
   * the benchmark.
   */
  private boolean mBenchmarkingDone = false;
  /**
   * Makes sure onPlayerLifeCycleResume is sent at most once per resume. onPause clears it, and
   * isPlayerInitialized returns it.
   */
  private boolean mOnPlayerInitialised = false;
  /**
   * Time in milliseconds of the last bitrate update accepted in onInfo, throttled to one every 10
   * seconds.
   */
  private long mLastBitrateUpdate = 0;
  /**
   * Set by any creation, prepare or player error. While it is true, pause, resume, stop, seek and
   * the delayed track runnables do nothing, and the next createMediaplayer releases the player and
   * builds a new one. Only onPrepared clears it.
   */
  private boolean mErrorState = false;
  /**
   * The geometry fields mWidth, mHeight, mX and mY hold the last values applied by setVideo or
   * fullscreen; the shown code only stores them.
   */
  private int mWidth;
  private int mHeight;
  private int mY;
  private int mX;
  /**
   * Video dimensions reported by onVideoSizeChanged; here they are only written to the fullscreen
   * log.
   */
  private int mVideoWidth;
  private int mVideoHeight;
  /**
   * These handlers are created in onActivityCreated, so their delayed runnables run on that
   * lifecycle thread.
   */
  private Handler mSubtitleSelectionHandler;
  private Handler mAudioTrackSelectionHandler;
  private Handler mSubtitleEnableHandler;
  /**
   * Each field holds the most recently posted runnable, so play() can cancel a pending selection
   * that belongs to the previous stream.
   */
  private Runnable mSubtitleSelectionRunnable = null;
  private Runnable mSubtitleEnableRunnable = null;
  private Runnable mAudioTrackSelectionRunnable = null;
  /**
   * Last alternate bitrate in bps seen in onInfo. play() resets it to 0, so the first selection
   * for a new stream always gets logged.
   */
  private int mCurrentAlternateBitrate = 0;
  private PlayerService mPlayerService;
  /**
   * Set by play(); onPrepared logs the difference to show how long startup took.
   */
  private long mStreamPlaybackStartedTimestamp = 0;
  /**
   * Raw subtitle tracks captured when updateSubtitleData detects a change. setSubtitles searches
   * only this array, so it is null until a refresh has happened.
   */
  private VOSubtitleTrack[] mLvSubtitles;
  /**
   * Remembered by setAudioTrack and applied again in onSeekComplete.
   */
  private FoMediaPlayerAudioTrack mLastSelectedAudioTrack = null;
  /**
   * Screen size taken in onActivityCreated. fullscreen falls back to it when the activity is gone.
   */
  private int[] mDefaultScreenSize;

  /**
   * Factory that passes the properties through the fragment arguments, so they survive fragment
   * recreation; the properties object must be Serializable. onActivityCreated reads the arguments
   * without a null check, so instances must come from this method.
   */
  public static FoMediaPlayerFragment newInstance(FoMediaPlayerProperties foMediaPlayerProperties) {
    final FoMediaPlayerFragment fragment = new FoMediaPlayerFragment();
    final Bundle args = new Bundle();
    args.putSerializable(BUNDLE_KEY_FO_MEDIAPLAYER_PROPERTIES, foMediaPlayerProperties);
    fragment.setArguments(args);
    return fragment;
  }

  /**
   * If a subclass overrides this method it is critical that they call <code>super.onActivityCreated(…)</code> to get the properties
   * and then store these
   */
  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // The helper service and the three handlers are created here, so every method that uses them
    // needs onActivityCreated to have run first.
    mPlayerService = new PlayerService();
    mSubtitleSelectionHandler = new Handler();
    mAudioTrackSelectionHandler = new Handler();
    mSubtitleEnableHandler = new Handler();
    mFoMediaPlayerProperties = (FoMediaPlayerProperties) getArguments().getSerializable(BUNDLE_KEY_FO_MEDIAPLAYER_PROPERTIES);
    // Plain string concatenation: a URL value U and port P give "U:P".
    mVmxBootAddress = mFoMediaPlayerProperties.getDrmCasUrl() + ":" + mFoMediaPlayerProperties.getDrmCasPort();
    mVmxCompanyName = mFoMediaPlayerProperties.getDrmCasId();
    // Taken while the activity is surely attached, so fullscreen has a size to use if
    // getActivity() later returns null.
    mDefaultScreenSize = mPlayerService.getScreenSize(getActivity());
  }

  @Override
  public void onPause() {
    super.onPause();
    // Cleared so that the next onResume sends onPlayerLifeCycleResume again.
    mOnPlayerInitialised = false;
  }

  /**
   * Runs the platform benchmark in the background unless it is already up to date, then issues the callback.
   */
  private void runSDKBenchmark(final OnBenchMarkDoneCallback callback) {
    // When the library reports the stored benchmark as current, the callback runs at once on the
    // calling thread; otherwise it runs later, after the background task finishes.
    if (VOPlayer.isPlatformBenchmarkUpToDate(getActivity().getApplicationContext())) {
      callback.onBenchMarkDoneCallback();
    } else {
      // The callback goes to the constructor, and execute() is called without parameters.
      new RunPlayerBenchmarkAsyncTask(callback).execute();
    }
  }

  /**
   * Runs the platform benchmark in the background and notifies the callback when done
   */
  private class RunPlayerBenchmarkAsyncTask extends AsyncTask<FoMediaPlayerFragment.OnBenchMarkDoneCallback, Void, Void> {
    /**
     * Callback that onPostExecute runs on the UI thread once the benchmark returns.
     */
    private OnBenchMarkDoneCallback mCallback;
    // Taken on the UI thread: the fragment may be detached before the background work runs.
    private final Context mContext;

    public RunPlayerBenchmarkAsyncTask(OnBenchMarkDoneCallback callback) {
      mCallback = callback;
      // The constructor runs on the caller's thread, where getActivity() must still be non-null.
      mContext = getActivity().getApplicationContext();
    }

    /**
     * Runs on the AsyncTask worker thread. The varargs parameter is always empty here because
     * execute() gets no arguments, so the constructor's callback is used instead.
     */
    @Override
    protected Void doInBackground(OnBenchMarkDoneCallback... callback) {
      // Run benchmark
      VOPlayer.runPlatformBenchmark(mContext, false, true);
      return null;
    }

    @Override
    protected void onPostExecute(Void result) {
      // The null check lets a task built without a callback finish quietly.
      if (mCallback != null) {
        mCallback.onBenchMarkDoneCallback();
      }
    }
  }

  /**
   * Returns true when a player is ready for setDataSource, either built new or reset. On failure
   * it sets mErrorState and returns false, and play() then skips preparePlayback.
   */
  private boolean createMediaplayer() {
    try {
      if (getActivity() != null) {
        // First time, or a reset after an error - create player
        if (null == mMediaPlayer || mErrorState) {
          // An instance left in error is released before it is replaced, so only one VOPlayer is
          // alive at a time.
          if (null != mMediaPlayer) {
            mMediaPlayer.release();
            mMediaPlayer = null;
          }

          logDebugData("Create new instance of player");
          mMediaPlayer = new VOPlayer(getActivity());
          // These settings are applied only when a new instance is built; the reset branch below
          // does not set them again.
          mMediaPlayer.setClearVideoViewAtReset(true);
          VOPlayer.AbrControls abrControls = new VOPlayer.AbrControls();
          abrControls.m_bDisableHlsv4AudioOnly = true;
          mMediaPlayer.setHttpStreamingAbrControlSettings(abrControls);
        }
        // Already created - reset
        else {
          logDebugData("Reset player");
          // A healthy existing instance is reused: reset() returns it to an idle state ready for a
          // new data source.
          mMediaPlayer.reset();
        }
      } else {
        // With no activity there is nothing to build the player from. The method reports no
        // callback error and only marks the error state.
        mErrorState = true;
        return false;
      }
    } catch (IllegalStateException e) {
      // An IllegalStateException from creation is treated as a rooted device: the user sees a
      // toast and the callback gets ENCRYPTION_ERROR.
      Log.e(TAG, "Impossible to create VOPlayer instance, device is probably " + "rooted");
      Toast.makeText(getActivity(), "Can not play stream, device seems to be rooted", Toast.LENGTH_LONG).show();
      if (mFoMediaPlayerCallback != null) {
        mFoMediaPlayerCallback.onPlayerError(FoMediaPlayerError.ENCRYPTION_ERROR, "Device seems to be rooted");
      }
      mErrorState = true;
      return false;

    } catch (SecurityException e) {
      // Thrown when the READ_PHONE_STATE permission is not granted
      Log.e(TAG, "Impossible to create VOPlayer instance, read phone state permission probably " + "not granted", e);
      // A SecurityException becomes an INTERNAL error that names the missing READ_PHONE_STATE
      // permission.
      if (mFoMediaPlayerCallback != null) {
        mFoMediaPlayerCallback.onPlayerError(FoMediaPlayerError.INTERNAL, "Missing READ_PHONE_STATE permission");
      }
      mErrorState = true;
      return false;
    }
    return true;
  }

  /**
   * Messages are dropped unless debug is on and a callback is registered; nothing is written to
   * Logcat here.
   */
  private void logDebugData(String message) {
    if (mDebugEnabled) if (mFoMediaPlayerCallback != null) {
      mFoMediaPlayerCallback.onDebug(message);
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // The view is inflated with attachToRoot false because the Fragment attaches the returned view
    // itself.
    mRootView = inflater.inflate(R.layout.fragment_player, container, false);
    mContainerFrameLayoutView = mRootView.findViewById(R.id.frameLayoutContainer);
    mContainerRelativeView = mRootView.findViewById(R.id.container);
    VOSurfaceView displaySurface = mRootView.findViewById(R.id.VideoSurface);
    SurfaceHolder holder = displaySurface.getHolder();
    // Registering here is what lets surfaceCreated set mSurfaceCreated, which preparePlayback
    // checks before it does anything.
    holder.addCallback(this);
    // Looks up the same VideoSurface view again and keeps it for the player, the touch listener
    // and the background reset in onPrepared.
    mDisplaySurface = mRootView.findViewById(R.id.VideoSurface);
    return mRootView;
  }

  @Override
  public void onResume() {
    super.onResume();
    // After a resume, an existing player is pointed at the surface view again; with no player or
    // no surface this does nothing.
    restoreVideoView();
    // The benchmark runs once per fragment instance. Its callback can come back asynchronously
    // after onResume has returned, and mBenchmarkingDone is set only after the notification.
    if (!mBenchmarkingDone) runSDKBenchmark(new OnBenchMarkDoneCallback() {

      @Override
      public void onBenchMarkDoneCallback() {
        notifyPlayerInitialised();
        mBenchmarkingDone = true;
      }
    });
    else {
      notifyPlayerInitialised();
    }
  }

  private void notifyPlayerInitialised() {
    // If no callback is registered yet, the flag stays false, so a later call can still deliver
    // the notification.
    if (!mOnPlayerInitialised) {
      if (mFoMediaPlayerCallback != null) {
        mOnPlayerInitialised = true;
        mFoMediaPlayerCallback.onPlayerLifeCycleResume();
      }
    }
  }

  @Override
  public void onDestroy() {
    // The player and DRM client are released before the fragment's own teardown.
    internalCleanUp();
    super.onDestroy();
  }

  private void restoreVideoView() {
    if (null != mMediaPlayer) {
      if (null != mDisplaySurface) {
        mMediaPlayer.setVideoView(mDisplaySurface);
      }
    }
  }

  private void internalCleanUp() {
    if (mMediaPlayer != null) {
      // The DRM agent's client is released first, then the player, and the field is cleared so
      // createMediaplayer builds a new one.
      if (mMediaPlayer.getAgentVerimatrix() != null) mMediaPlayer.getAgentVerimatrix().releaseClient();

      mMediaPlayer.release();
      mMediaPlayer = null;
    }
  }

  /**
   * Needs a created surface and an existing player; if either is missing it only logs and returns,
   * without setting mErrorState. It attaches every listener (play() detaches them), configures the
   * DRM agent and startup bitrate, and starts an asynchronous prepare that continues in onPrepared
   * or onError.
   */
  private void preparePlayback(Uri uri) {
    if (!mSurfaceCreated) {
      Log.e(TAG, "preparePlayback - error, the surface does not exists");
      return;
    }

    if (null == mMediaPlayer) {
      Log.e(TAG, "playerSetup - error, the player does not exists");
      return;
    }

    mMediaPlayer.setOnInfoListener(this);
    mMediaPlayer.setOnErrorListener(this);
    mMediaPlayer.setOnPreparedListener(this);
    mMediaPlayer.setOnVideoSizeChangedListener(this);
    mMediaPlayer.setOnSeekCompleteListener(this);
    mMediaPlayer.setOnBufferingUpdateListener(this);
    mMediaPlayer.setOnCompletionListener(this);
    try {
      // The fields start as empty strings and onActivityCreated sets them from the properties, so
      // in most cases only the DRM agent's presence decides whether this block runs.
      if (null != mVmxBootAddress && null != mVmxCompanyName && mMediaPlayer.getAgentVerimatrix() != null) {
        Log.d(TAG, "Set verimatrix parameters:" + mVmxBootAddress + ", " + mVmxCompanyName);
        if (null != mVmxBootAddress) {
          mMediaPlayer.getAgentVerimatrix().setBootAddress(mVmxBootAddress);
        }
        if (null != mVmxCompanyName) {
          mMediaPlayer.getAgentVerimatrix().setCompanyName(mVmxCompanyName);
        }
      }

      // Computed again for every playback; the helper returns kbps, as the debug message shows.
      mTypicalHLSBitrate = mPlayerService.computeHLSTypicalBitrate(getActivity());
      logDebugData("Startup bitrate: " + mTypicalHLSBitrate + " kbps");

      // The player takes bits per second, so the kbps value is multiplied: 1500 kbps becomes
      // 1,500,000.
      mMediaPlayer.setHttpStreamingTypicalBitrate(mTypicalHLSBitrate * 1000);
      mMediaPlayer.setVideoView(mDisplaySurface);
      mMediaPlayer.setDataSource(getActivity().getApplicationContext(), uri);
      mMediaPlayer.setScreenOnWhilePlaying(true);
      // Returns at once. Success arrives in onPrepared and failure in onError, both on the
      // listeners attached above.
      mMediaPlayer.prepareAsync();
    } catch (IllegalArgumentException e) {
      // Each failure in setup is logged and sets mErrorState; no onPlayerError callback is sent
      // from these catch blocks.
      Log.e(TAG, "preparePlayerForPlayback, state exception: " + e.getMessage());
      mErrorState = true;
    } catch (IOException e) {
      Log.e(TAG, "preparePlayerForPlayback, state exception: " + e.getMessage());
      mErrorState = true;
    } catch (IllegalStateException e) {
      Log.e(TAG, "preparePlayerForPlayback, state exception: " + e.getMessage());
      mErrorState = true;
    } catch (UnsupportedOperationException e) {
      Log.e(TAG, "preparePlayerForPlayback, state exception: " + e.getMessage());
      mErrorState = true;
    }
  }

  /**
   * Logs the DRM info codes it knows at error level, with fixed texts; any other extra value is
   * logged together with its number.
   */
  private void handleDRMInfoEvent(int extra) {
    if (3004 == extra) {
      Log.e(TAG, "Personalization ongoing...");
    } else if (3005 == extra) {
      Log.e(TAG, "Opening");
    } else if (3001 == extra) {
      Log.e(TAG, "License acquisition ongoing...");
    } else if (3002 == extra) {
      Log.e(TAG, "Opening");
    } else {
      Log.e(TAG, "handleDRMInfoEvent - unknown extra value: " + extra);
    }
  }

  /**
   * Builds a new subtitle list from the player's tracks and compares it with mSubtitles. The list
   * counts as changed when mSubtitles is null, when the player now has no tracks but some were
   * listed before, or when any new entry is not in the old list. Only then does it replace the
   * list and index, capture the raw tracks and notify the callback. Example: old [A, B] and new
   * [A] is not a change, while old [A] and new [A, B] is.
   */
  private void updateSubtitleData() {
    // Get subtitle track from player
    List<FoMediaPlayerSubtitle> subTitles = new ArrayList<FoMediaPlayerSubtitle>();
    int selectedSubtitleIndex = -1;

    if (mMediaPlayer != null) {
      // Fetch subtitle tracks from player
      VOSubtitleTrack[] lvSubtitles = mMediaPlayer.getSubtitleTracks();

      if (lvSubtitles != null && lvSubtitles.length > 0) {
        // Browse the available tracks to pick up the selected subtitle track
        for (int currentIndex = 0; currentIndex < lvSubtitles.length; currentIndex++) {
          VOSubtitleTrack tmpSubtitleTrack = lvSubtitles[currentIndex];
          // If more than one track reports selected, the last one in the array wins.
          if (tmpSubtitleTrack.IsSelected()) {
            selectedSubtitleIndex = currentIndex;
          }
          // The track name is used for both the first and the last constructor argument.
          subTitles.add(new FoMediaPlayerSubtitle(tmpSubtitleTrack.getName(), tmpSubtitleTrack.IsSelected(), tmpSubtitleTrack.getLanguage(),
                  tmpSubtitleTrack.getName()));
        }
      }
    }

    boolean subtitleUpdatePending = false;

    // Update sub-titles if needed
    if (mSubtitles == null || (subTitles.isEmpty() && !mSubtitles.isEmpty())) {
      subtitleUpdatePending = true;
    }

    for (int j = 0; j < subTitles.size(); j++) {
      FoMediaPlayerSubtitle tmpSubTitle = subTitles.get(j);
      if (mSubtitles != null && !mSubtitles.contains(tmpSubTitle)) {
        subtitleUpdatePending = true;
      }
    }
    if (subtitleUpdatePending) {
      // A subtitles update has been detected
      if (mMediaPlayer != null) {
        // Captures the raw tracks again so that setSubtitles can match against the same set that
        // was just reported.
        mLvSubtitles = mMediaPlayer.getSubtitleTracks();
      }
      // update subtitles
      mSubtitles = subTitles;

      // Get current subtitle track + update subtitle listener
      mSubtitlesSelectedIndex = selectedSubtitleIndex;
    }

    // The callback fires only on a detected change, so repeated refreshes with the same tracks
    // stay silent.
    if (mFoMediaPlayerCallback != null && subtitleUpdatePending) {
      mFoMediaPlayerCallback.onSubtitlesUpdated(mSubtitles, mSubtitlesSelectedIndex);
    }
  }

  // *************************************************************************
  //
  // PUBLIC METHODS:
  //
  // *************************************************************************

  @Override
  public void play(String mediaStreamUrl) {
    // Cancels any selection runnables still pending from the previous stream, detaches this
    // fragment's listeners, then validates the URL before creating or resetting the player.
    Log.d(TAG, "Play: " + mediaStreamUrl);
    mStreamPlaybackStartedTimestamp = System.currentTimeMillis();
    if (mSubtitleSelectionRunnable != null) {
      mSubtitleSelectionHandler.removeCallbacks(mSubtitleSelectionRunnable);
    }
    if (mSubtitleEnableRunnable != null) {
      mSubtitleEnableHandler.removeCallbacks(mSubtitleEnableRunnable);
    }
    if (mAudioTrackSelectionRunnable != null) {
      mAudioTrackSelectionHandler.removeCallbacks(mAudioTrackSelectionRunnable);
    }
    // The listeners are detached here and attached again in preparePlayback after create or reset.
    if (null != mMediaPlayer) {
      mMediaPlayer.removeOnBufferingUpdateListener(this);
      mMediaPlayer.removeOnCompletionListener(this);
      mMediaPlayer.removeOnErrorListener(this);
      mMediaPlayer.removeOnInfoListener(this);
      mMediaPlayer.removeOnSeekCompleteListener(this);
      mMediaPlayer.removeOnPreparedListener(this);
      mMediaPlayer.removeOnVideoSizeChangedListener(this);
    }

    // Only strings that match Patterns.WEB_URL reach the player. Anything else, such as a bare
    // file path, reports IO_EXCEPTION and sets mErrorState without touching the player.
    if (Patterns.WEB_URL.matcher(mediaStreamUrl).matches()) {
      if (createMediaplayer()) {
        // Reset so that the first alternate bitrate selection of the new stream is logged.
        mCurrentAlternateBitrate = 0;
        preparePlayback(Uri.parse(mediaStreamUrl));
      }
    } else {
      mErrorState = true;
      if (mFoMediaPlayerCallback != null) mFoMediaPlayerCallback.onPlayerError(FoMediaPlayerError.IO_EXCEPTION, "Invalid playback url: " + mediaStreamUrl);
    }
  }

  @Override
  public void play(String mediaStreamUrl, JSONObject properties) {
    // properties is ignored; playback is the same as for a plain URL.
    play(mediaStreamUrl);
  }

  @Override
  public void play(int resourceId) {

  }

  @Override
  public boolean pause() {
    // Returns true only when pause() was actually called without throwing; with no player or in
    // error state it returns false.
    if (null != mMediaPlayer && !mErrorState) {
      try {
        // Pause video, playback
        mMediaPlayer.pause();
      } catch (IllegalStateException e) {
        Log.e(TAG, "IllegalState when pausing", e);
        return false;
      }
      return true;
    }
    return false;
  }

  @Override
  public void resume() {
    // Starts only a player that is not already playing, and reports onPlaybackStarted only after
    // start() succeeds.
    if (null != mMediaPlayer && !mErrorState && !mMediaPlayer.isPlaying()) {
      try {
        mMediaPlayer.start();

        if (mFoMediaPlayerCallback != null) {
          mFoMediaPlayerCallback.onPlaybackStarted();
        }
      } catch (IllegalStateException e) {
        Log.e(TAG, "Could not resume stream", e);
      } catch (UnsupportedOperationException e) {
        Log.e(TAG, "Could not resume stream", e);
      }
    }
  }

  @Override
  public void stop() {
    // Only resets the player. mErrorState is unchanged, and no callback is sent.
    if (null != mMediaPlayer && !mErrorState) {
      // Reset player (without changing state)
      mMediaPlayer.reset();
    }
  }

  @Override
  public boolean fastForward(int picesPerSecond) {
    return false; // Not supported on Android
  }

  @Override
  public boolean rewind(int picesPerSecond) {
    return false; // Not supported on Android
  }

  @Override
  public void setVideo(final int x, int y, int width, int height) {

    // Sizes are clamped to at least 1 pixel before they are stored and used as layout dimensions;
    // setVideo(0, 0, 0, 0) ends up with a 1x1 view.
    if (width <= 0) width = 1;
    if (height <= 0) height = 1;

    // Save new dimensions
    mX = x;
    mY = y;
    mWidth = width;
    mHeight = height;

    // mY keeps the caller's 0, but the padding uses 1: setVideo(0, 0, 640, 360) stores y = 0 and
    // pads the top by 1 pixel.
    if (y == 0) y = 1; // Keep a top padding of at least one pixel

    // Set new dimensions
    if (null != mContainerFrameLayoutView) {
      // Applies only after onCreateView has set the container views. Position becomes left/top
      // padding of the outer frame, and size becomes the inner container's layout params.
      mContainerFrameLayoutView.setPadding(x, y, 0, 0);
      FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(width, height);
      mContainerRelativeView.setLayoutParams(param);
    }
  }

  @Override
  public void fullscreen() {

    // The stored size comes from the runtime screen size, or from the default captured in
    // onActivityCreated; the layout itself always uses MATCH_PARENT with no padding.
    mX = 0;
    mY = 0;
    int[] runtimeScreenSize = mPlayerService.getScreenSize(getActivity());
    // A null size from the service falls back to the size captured in onActivityCreated.
    if (runtimeScreenSize == null) {
      Log.e(TAG, "Could not fetch screen size - parent activity is null");
      runtimeScreenSize = mDefaultScreenSize;
    }

    mWidth = runtimeScreenSize[0];
    mHeight = runtimeScreenSize[1];

    Log.d(TAG, "Fullscreen: " + mX + ", y:" + mY + ", width: " + mWidth + ", height: " + mHeight + ", mVideoWidth: " + mVideoWidth
            + ", mVideoHeight: " + mVideoHeight);

    // Unlike setVideo, there is no null check here, so fullscreen needs onCreateView to have run.
    mContainerFrameLayoutView.setPadding(0, 0, 0, 0);
    FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
    mContainerRelativeView.setLayoutParams(param);
  }

  @Override
  public void registerFoMediaPlayerCallbackListener(FoMediaPlayerCallback foMediaPlayerCallback) {
    mFoMediaPlayerCallback = foMediaPlayerCallback;
  }

  @Override
  public void unregisterFoMediaPlayerCallbackListener() {
    mFoMediaPlayerCallback = null;
  }

  @Override
  public void setMetadata(FoMediaPlayerMetadata metadataType, String data) {
    // Not used in this version
  }

  @Override
  public String getFoPlayerVersion() {
    // The version from the properties wins when present; otherwise a fixed default string is
    // returned.
    if (mFoMediaPlayerProperties != null && mFoMediaPlayerProperties.getFoPlayerVersion() != null) {
      return mFoMediaPlayerProperties.getFoPlayerVersion();
    }
    return "ANDROID_QP_1.0.0";
  }

  @Override
  public String getPlayerVersion() {
    try {
      // A VOException from the SDK query becomes the string "UNKNOWN".
      return VOPlayer.getSdkVersion(getActivity());

    } catch (VOException e) {
      Log.e(TAG, "Could not get SDK version", e);
      return "UNKNOWN";
    }
  }

  @Override
  public boolean isPlayerInitialized() {
    // True between a resume notification to a registered callback and the next onPause.
    return mOnPlayerInitialised;
  }

  @Override
  public long getDuration() {
    if (null != mMediaPlayer) {
      // Both getDuration and getPosition return -1 when no player exists; otherwise they return
      // the player's own values.
      return mMediaPlayer.getDuration();
    }
    return -1;
  }

  @Override
  public long getPosition() {
    if (null != mMediaPlayer) {
      return mMediaPlayer.getCurrentPosition();
    }
    return -1;
  }

  @Override
  public void setPosition(final long mSec) {
    if (null != mMediaPlayer) {
      Log.d(TAG, "Set position " + mSec + " isPlaying: " + mMediaPlayer.isPlaying());
      // A seek is issued only while the player is playing and not in error, so a seek while paused
      // is ignored. The long is cast to int, so values above Integer.MAX_VALUE milliseconds do not
      // keep their value.
      if (mMediaPlayer.isPlaying() && !mErrorState) {
        mMediaPlayer.seekTo((int) mSec);
      }
    }
  }

  @Override
  public String getDrmUniqueIdentifier(Context context) {
    try {
      if (mMediaPlayer != null) {
        // Both branches call the same static method. When no player exists, a temporary VOPlayer
        // is created first and released in the finally block, even if the call throws.
        return VOPlayer.getUniqueIdentifier(context);
      } else {
        VOPlayer tmpPlayer = new VOPlayer(context);

        try {
          return VOPlayer.getUniqueIdentifier(context);
        } finally {
          tmpPlayer.release();
        }
      }
    } catch (VOException e) {
      Log.e(TAG, "Could not get DRM id", e);
      // On failure the literal string "VOException" is returned in place of an id.
      return "VOException";
    }
  }

  @Override
  public void debug(boolean debug) {
    mDebugEnabled = debug;
  }

  @Override
  public List<FoMediaPlayerSubtitle> getSubtitles() {
    // Refreshes from the player first, then returns the shared mSubtitles list itself, not a copy.
    updateSubtitleData();
    return mSubtitles;
  }

  @Override
  public boolean setSubtitles(FoMediaPlayerSubtitle subtitle) {
    // check subtitle is supported by player
    if (mLvSubtitles != null && mMediaPlayer != null && subtitle != null) {
      for (final VOSubtitleTrack tmpSubtitleTrack : mLvSubtitles) {
        if (tmpSubtitleTrack.getLanguage().equals(subtitle.getId())) {
          // Each call posts a new runnable and keeps only the latest in the field, so play() can
          // cancel only that one.
          mSubtitleSelectionRunnable = new Runnable() {
            @Override
            public void run() {
              // Checked again when the runnable runs, because the player may have been released or
              // failed during the delay.
              if (mMediaPlayer != null && !mErrorState) {
                mMediaPlayer.setSubtitleTrack(tmpSubtitleTrack.getName(), tmpSubtitleTrack.getSubtitleType());
              }
            }
          };
          mSubtitleSelectionHandler.postDelayed(mSubtitleSelectionRunnable, 1100);
          return true;
        }
      }
    }
    return false;
  }

  @Override
  public void enableSubtitles(final boolean enable) {
    // Turning subtitles on or off is deferred by 1000 ms and does nothing if the player is gone or
    // in error by then; with no player nothing is posted.
    if (mMediaPlayer != null) {
      mSubtitleEnableRunnable = new Runnable() {
        @Override
        public void run() {
          if (mMediaPlayer != null && !mErrorState) {
            mMediaPlayer.enableSubtitlesOSD(enable);
            mMediaPlayer.setSubtitleVisibility(enable);
          }
        }
      };
      mSubtitleEnableHandler.postDelayed(mSubtitleEnableRunnable, 1000);
    }
  }

  @Override
  public boolean isClosedCaptionsSupported() {
    return false; // Not supported on Android
  }

  @Override
  public boolean isSubtitlesSupported() {
    return true;
  }

  @Override
  public void setExternalSubtitlePath(String path) {
    // Does nothing without a player. A load failure is logged and also sent through the debug
    // channel, but no error callback is raised.
    if (mMediaPlayer != null) {
      try {
        mMediaPlayer.openSubtitleFile(path);
      } catch (IOException e) {
        Log.e(TAG, "Could not load subtitle file", e);
        logDebugData("Could not load subtitle file");
      }
    }
  }

  @Override
  public List<FoMediaPlayerAudioTrack> getAudioTracks() {
    // Get audio track from player
    List<FoMediaPlayerAudioTrack> audioTracks = new ArrayList<FoMediaPlayerAudioTrack>();

    if (mMediaPlayer != null) {
      // Fetch audio tracks from player
      VOAudioTrack[] lvTracks = mMediaPlayer.getAudioTracks();

      if (lvTracks != null && lvTracks.length > 0) {
        // Browse the audio tracks to pick up the current track on player
        for (int currentIndex = 0; currentIndex < lvTracks.length; currentIndex++) {
          VOAudioTrack tmpAudioTrack = lvTracks[currentIndex];
          String language = tmpAudioTrack.getLanguage();
          audioTracks.add(new FoMediaPlayerAudioTrack(tmpAudioTrack.getName(), tmpAudioTrack.IsSelected(), tmpAudioTrack.getName(), language));
        }
      }
    }
    return audioTracks;
  }

  @Override
  public boolean setAudioTrack(final FoMediaPlayerAudioTrack audiotrack) {

    // Stored even when no player exists, so a later seek completion can still apply it.
    mLastSelectedAudioTrack = audiotrack; // Reapplied when a seek completes

    if (mMediaPlayer != null) {

      // Do not overdo it, remove previous pending if any
      if (mAudioTrackSelectionRunnable != null) {
        // Debounce: a call within 2000 ms of the previous one replaces its pending runnable.
        // Tracks chosen at t=0 and t=1500 ms give one switch, to the second track, at t=3500 ms.
        mAudioTrackSelectionHandler.removeCallbacks(mAudioTrackSelectionRunnable);
      }

      mAudioTrackSelectionRunnable = new Runnable() {
        @Override
        public void run() {
          // Checked again after the delay, because the player may have been released or failed in
          // the meantime.
          if (mMediaPlayer != null && !mErrorState) {
            mMediaPlayer.setAudioTrack(audiotrack.getId());
          }
        }
      };
      mAudioTrackSelectionHandler.postDelayed(mAudioTrackSelectionRunnable, 2000);
      return true;
    }
    return false;
  }

  @Override
  public boolean isAudioTracksSupported() {
    return true;
  }

  @Override
  public boolean isTeletextInStream() {
    return false; // Not available on Android
  }

  @Override
  public boolean toggleTeletext() {
    return false; // Not available on Android
  }

  @Override
  public boolean enableTeletext() {
    return false; // Not available on Android
  }

  @Override
  public boolean disableTeletext() {
    return false; // Not available on Android
  }

  @Override
  public boolean isTimeshiftSupported() {
    return false;
  }

  @Override
  public void setTvFormat(FoMediaPlayerTVFormat newFormat) {
    Log.d(TAG, "set TV Format: " + newFormat);
    if (mMediaPlayer != null) {
      // Maps each TV format to a display mode number passed to the SDK; LETTERBOX and any other
      // value get the same mode. A null format would throw at this switch.
      switch (newFormat) {
        case LETTERBOX:
          mMediaPlayer.changeDisplayMode(0);
          break;
        case CENTER_CUT_OUT:
          mMediaPlayer.changeDisplayMode(2);
          break;
        case STRETCHED:
          mMediaPlayer.changeDisplayMode(1);
          break;
        default:
          mMediaPlayer.changeDisplayMode(0);
          break;
      }
    }
  }

  @Override
  public FoMediaPlayerStreamingProfile getStreamingProfile() {
    // getStreamingProfile always returns null, and setStreamingProfile ignores its argument.
    return null; // HLS - No profile to set, in Android
  }

  @Override
  public void setStreamingProfile(FoMediaPlayerStreamingProfile profile) {
    // HLS - No profile to set, Android
  }

  @Override
  public boolean isPlaying() {
    // With no player this reports false.
    if (null != mMediaPlayer) {
      return mMediaPlayer.isPlaying();
    }
    return false;
  }

  @Override
  public boolean isPaused() {
    // Any existing player that is not playing counts as paused, including one that is idle,
    // preparing or in error; with no player it returns false.
    if (null != mMediaPlayer) {
      if (!mMediaPlayer.isPlaying()) {
        return true;
      }
    }
    return false;
  }

  @Override
  public void setOnTouchListener(View.OnTouchListener onTouchListener) {
    // The surface exists only after onCreateView, so a listener set earlier is only logged and
    // dropped.
    if (mDisplaySurface != null) {
      mDisplaySurface.setOnTouchListener(onTouchListener);
    } else {
      Log.e(TAG, "ERROR! Could not add touch listener to player");
    }
  }

  @Override
  public String getAspect() {
    return ""; // Not supported in Android
  }

  @Override
  public String getEncoding() {
    return ""; // Not supported in Android
  }

  @Override
  public float getFramerate() {
    return -1; // Not supported in Android
  }

  @Override
  public String getIPTVNetworkID(Context context) {
    return ""; // Not supported in Android
  }

  @Override
  public Rect getVideoViewSize() {
    return null; // Not supported in Android
  }

  @Override
  public void surfaceCreated(SurfaceHolder holder) {
    Log.d(TAG, "surfaceCreated" + holder);
    // Marks the surface as ready for preparePlayback and looks up the view again if it was not
    // captured in onCreateView.
    mSurfaceCreated = true;
    if (mDisplaySurface == null) {
      mDisplaySurface = mRootView.findViewById(R.id.VideoSurface);
    }
  }

  @Override
  public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    // Not used in this version
  }

  @Override
  public void surfaceDestroyed(SurfaceHolder holder) {
    // Not used in this version
  }

  @Override
  public boolean dispatchKeyEvent(KeyEvent event) {
    // Key events are never consumed here.
    return false;
  }

  @Override
  public void onBufferingUpdate(VOPlayer mp, int percent) {
    // The buffering percentage from the player is passed through unchanged.
    if (mFoMediaPlayerCallback != null) {
      mFoMediaPlayerCallback.onPlayerBuffering(percent);
    }
  }

  @Override
  public void onCompletion(VOPlayer mp) {
    // Completion is forwarded only when a callback is registered.
    if (mFoMediaPlayerCallback != null) {
      mFoMediaPlayerCallback.onCompletion();
    }
  }

  @Override
  public boolean onError(VOPlayer mp, int what, int extra) {
    // The error state is set before anything else, even without a callback. Each (what, extra)
    // pair maps to an FoMediaPlayerError category, with a detail string: what 1000 and extra 1008
    // give STREAMING_FORMAT_ERROR with "DS: (1000|1008)". With no callback registered, nothing is
    // logged or reported.
    mErrorState = true;
    if (mFoMediaPlayerCallback != null) {
      final String sDS = "DS: (" + what + "|" + extra + ")";
      Log.e(TAG, "Error - what: " + what + " extra: " + extra);

      switch (what) {
        case 1:
          switch (extra) {
            case -2063335423:
              mFoMediaPlayerCallback.onPlayerError(FoMediaPlayerError.ENCRYPTION_ERROR, sDS);
              break;
            case -2063335422:
              mFoMediaPlayerCallback.onPlayerError(FoMediaPlayerError.ENCRYPTION_ERROR, sDS);
              break;
            case -2063335414:
              mFoMediaPlayerCallback.onPlayerError(FoMediaPlayerError.ENCRYPTION_ERROR, "Not entitled " + sDS);
              break;
            case -2063335396:
              mFoMediaPlayerCallback.onPlayerError(FoMediaPlayerError.ENCRYPTION_ERROR, "Not provisioned " + sDS);
              break;
            case -2063335392:
              mFoMediaPlayerCallback.onPlayerError(FoMediaPlayerError.ENCRYPTION_ERROR, sDS);
              break;

            case -2063335389:
              mFoMediaPlayerCallback.onPlayerError(FoMediaPlayerError.ENCRYPTION_ERROR, "Jailbroken/rooted " + sDS);
              break;

            case -2063335386:
              mFoMediaPlayerCallback.onPlayerError(FoMediaPlayerError.ENCRYPTION_ERROR, sDS);
              break;
            case -2063335377:
              mFoMediaPlayerCallback.onPlayerError(FoMediaPlayerError.ENCRYPTION_ERROR, "GlobalPolicyError " + sDS);
              break;

            case -2063335376:
              mFoMediaPlayerCallback.onPlayerError(FoMediaPlayerError.ENCRYPTION_ERROR, sDS);
              break;
            case -2063335374:
              mFoMediaPlayerCallback.onPlayerError(FoMediaPlayerError.ENCRYPTION_ERROR, sDS);
              break;
            case -2063335372:
              mFoMediaPlayerCallback.onPlayerError(FoMediaPlayerError.ENCRYPTION_ERROR, "Device revoked " + sDS);
              break;
            case -2063335370:
              mFoMediaPlayerCallback.onPlayerError(FoMediaPlayerError.ENCRYPTION_ERROR, sDS);
              break;

            case -2147483646:
              // This case is logged but not reported to the callback, yet mErrorState is still
              // true from the top of the method.
              logDebugData("Invalid state (ignore): " + sDS);
              Log.e(TAG, "Invalid state (ignore): " + sDS);
              break;

            case -2113929212:
              logDebugData("Player license invalid");
              Log.e(TAG, "Player license invalid");

              mFoMediaPlayerCallback.onPlayerError(FoMediaPlayerError.INTERNAL, "Player license invalid " + extra);

              break;

            case -2080374767:
              logDebugData("HTTP error 503 service unavailable");
              mFoMediaPlayerCallback.onPlayerError(FoMediaPlayerError.INTERNAL, "HTTP error 503 " + extra);
              break;

            case -2080374776:
              logDebugData("HTTP error 408 request time\u2010out");
              mFoMediaPlayerCallback.onPlayerError(FoMediaPlayerError.INTERNAL, "HTTP error 408 " + extra);
              break;

            case -2080374775:
              logDebugData("HTTP error 409 conflict");
              mFoMediaPlayerCallback.onPlayerError(FoMediaPlayerError.INTERNAL, "HTTP error 409 " + extra);
              break;

            case -2147483647:
              logDebugData("Invalid parameter");
              mFoMediaPlayerCallback.onPlayerError(FoMediaPlayerError.INTERNAL, "HTTP error 409 " + extra);
              break;

            // Unlisted extras under this what value are reported as INTERNAL with the raw detail
            // string.
            default:
              mFoMediaPlayerCallback.onPlayerError(FoMediaPlayerError.INTERNAL, sDS);
          }
          break;

        case 1000:
          // Under what 1000, extras 1008 and 1009 map to STREAMING_FORMAT_ERROR, 1011 to
          // ENCRYPTION_ERROR, and any other extra to IO_EXCEPTION.
          switch (extra) {
            case 1008:
              mFoMediaPlayerCallback.onPlayerError(FoMediaPlayerError.STREAMING_FORMAT_ERROR, sDS);
              break;
            case 1009:
              mFoMediaPlayerCallback.onPlayerError(FoMediaPlayerError.STREAMING_FORMAT_ERROR, sDS);
              break;
            case 1011:
              mFoMediaPlayerCallback.onPlayerError(FoMediaPlayerError.ENCRYPTION_ERROR, sDS);
              break;

            default:
              mFoMediaPlayerCallback.onPlayerError(FoMediaPlayerError.IO_EXCEPTION, sDS);
              break;
          }
          break;

        case 4000:
          // Under what 4000, extras 4004 to 4008 map to UNKNOWN, and every other extra, listed or
          // not, to IO_EXCEPTION.
          switch (extra) {
            case 4001:
              mFoMediaPlayerCallback.onPlayerError(FoMediaPlayerError.IO_EXCEPTION, sDS);
              break;
            case 4002:
              mFoMediaPlayerCallback.onPlayerError(FoMediaPlayerError.IO_EXCEPTION, sDS);
              break;
            case 4004:
              mFoMediaPlayerCallback.onPlayerError(FoMediaPlayerError.UNKNOWN, sDS);
              break;
            case 4005:
              mFoMediaPlayerCallback.onPlayerError(FoMediaPlayerError.UNKNOWN, sDS);
              break;
            case 4006:
              mFoMediaPlayerCallback.onPlayerError(FoMediaPlayerError.UNKNOWN, sDS);
              break;
            case 4007:
              mFoMediaPlayerCallback.onPlayerError(FoMediaPlayerError.UNKNOWN, sDS);
              break;
            case 4008:
              mFoMediaPlayerCallback.onPlayerError(FoMediaPlayerError.UNKNOWN, sDS);
              break;
            case 4009:
              mFoMediaPlayerCallback.onPlayerError(FoMediaPlayerError.IO_EXCEPTION, sDS);
              break;
            case 4013:
              mFoMediaPlayerCallback.onPlayerError(FoMediaPlayerError.IO_EXCEPTION, sDS);
              break;
            default:
              mFoMediaPlayerCallback.onPlayerError(FoMediaPlayerError.IO_EXCEPTION, sDS);
              break;
          }
          break;

        case 8000:
          // Under what 8000, extra 8001 is an ENCRYPTION_ERROR, and every other extra is
          // INITIALIZING_FAILED, with "No license" added for 8006.
          switch (extra) {
            case 8001:
              mFoMediaPlayerCallback.onPlayerError(FoMediaPlayerError.ENCRYPTION_ERROR, sDS);
              break;
            case 8006:
              mFoMediaPlayerCallback.onPlayerError(FoMediaPlayerError.INITIALIZING_FAILED, "No license " + sDS);
              break;
            default:
              mFoMediaPlayerCallback.onPlayerError(FoMediaPlayerError.INITIALIZING_FAILED, sDS);
              break;
          }
          break;

        // Other what values send no callback at all, though the error state is already set.
        default:
          break;
      }
    }
    // This method always returns false, whatever the error.
    return false;
  }

  @Override
  public boolean onInfo(VOPlayer mp, int what, int extra) {

    // Handles streaming, subtitle, DRM and network info groups; any other what value falls
    // through, and the method always returns true.
    switch (what) {
      case 1000: // Streaming
        switch (extra) {
          case 1001: // Bitrate update
            if (null != mMediaPlayer) {
              // The current bitrate is read, but its value is not used or stored.
              mMediaPlayer.getHttpStreamingCurrentBitrate();
              // Moves the timestamp forward at most once every 10 seconds: starting from 0, the
              // first update sets it, and updates within the next 10,000 ms leave it as it is.
              if ((mLastBitrateUpdate + 10000) < System.currentTimeMillis()) {
                mLastBitrateUpdate = System.currentTimeMillis();
              }
            }
            break;
          case 1002: // Alternate bitrate selected
            if (null != mMediaPlayer) {
              int currentAlternateBitrate = mMediaPlayer.getHttpStreamingAlternateBitrate();
              if (mCurrentAlternateBitrate != currentAlternateBitrate) {
                // The bps value is divided by 1000 for the message, so 2,500,000 shows as 2500
                // kbps. Only changes are logged.
                logDebugData("Selected profile bitrate: " + currentAlternateBitrate / 1000 + " kbps");
                mCurrentAlternateBitrate = currentAlternateBitrate;
              }
            }
            break;
        }
        break;
      case 2000: // Subtitles
        if (2003 == extra) {
          // Extra 2003 triggers a subtitle refresh, which notifies the callback only when the
          // track list has changed.
          updateSubtitleData();
        }
        break;
      case 3000: // DRM
        handleDRMInfoEvent(extra);
        break;
      case 4000: // Network
        // 4001 and 4003 are logged through the debug channel; 4002 is matched but does nothing.
        if (4001 == extra) {
          logDebugData("Network down");
        } else if (4002 == extra) {
        } else if (4003 == extra) {
          logDebugData("Network up");
        }
        break;
    }
    return true;
  }

  @Override
  public void onPrepared(final VOPlayer mp) {
    // A successful prepare clears the error state, so controls and pending runnables work again.
    mErrorState = false; // Reset state
    if (null != mDisplaySurface) {
      // The surface view's background is set to transparent once the stream is prepared.
      mDisplaySurface.setBackgroundColor(Color.TRANSPARENT);
    }
    // The codec type is only written to the debug channel; values outside 1 to 7 log nothing.
    switch (mMediaPlayer.getCodecsType()) {
      case 1:
        logDebugData("Codec: HW-MC-TU");
        break;
      case 2:
        logDebugData("Codec: HW-MC-NT");
        break;
      case 3:
        logDebugData("Codec: HW-SF-TU");
        break;
      case 4:
        logDebugData("Codec: HW-SF-NT");
        break;
      case 5:
        logDebugData("Codec: SW");
        break;
      case 6:
        logDebugData("Codec: HW-AML");
        break;
      case 7:
        logDebugData("Codec: HW-MC-TU-TV");
        break;
    }

    if (null != mMediaPlayer) {
      try {
        // Playback starts as soon as the stream is prepared. The callback then gets buffering
        // ended, stream opened and playback started, in that order.
        mMediaPlayer.start();

        if (mFoMediaPlayerCallback != null) {
          mFoMediaPlayerCallback.onPlayerBufferingEnded();
          mFoMediaPlayerCallback.onStreamOpened();
          mFoMediaPlayerCallback.onPlaybackStarted();
          // Time from play() being called to playback start, in milliseconds.
          Log.d(TAG, "Playback started in " + (System.currentTimeMillis() - mStreamPlaybackStartedTimestamp) + " ms");
        }
      } catch (IllegalStateException e) {
        Log.e(TAG, "Illegal state exception: Could not start playback", e);
        logDebugData("Illegal state exception when starting playback");
      }
    }
  }

  @Override
  public void onSeekComplete(VOPlayer mp) {
    // Applies the remembered audio track again after every seek. This goes through setAudioTrack,
    // so the switch happens 2000 ms later and replaces any pending selection.
    if (mLastSelectedAudioTrack != null && mMediaPlayer != null) {
      Log.e(TAG, "audiotrack: OnSeekCompleted - set last audio track: " + mLastSelectedAudioTrack.getId() + " "
              + mLastSelectedAudioTrack.getCode() + " " + mLastSelectedAudioTrack.getName());

      setAudioTrack(mLastSelectedAudioTrack);
    }
  }

  @Override
  public void onVideoSizeChanged(VOPlayer mp, int width, int height) {
    // Only stored; fullscreen writes these values to its log.
    mVideoHeight = height;
    mVideoWidth = width;
  }

  /**
   * Completion hook for the benchmark step. runSDKBenchmark calls it either right away or from the
   * AsyncTask's onPostExecute.
   */
  private interface OnBenchMarkDoneCallback {
    void onBenchMarkDoneCallback();
  }
}
