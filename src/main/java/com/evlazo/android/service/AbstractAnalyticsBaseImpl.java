/*
 * Supplies empty default bodies for every FoAnalytics callback, so a concrete subclass only
 * overrides the events it reports. The only hooks with behaviour are the activity lifecycle ones,
 * and they drive Splunk Mint crash reporting. onActivityCreate initialises Mint from the params
 * JSON. onActivityResume starts a session, and onActivityStop closes it and flushes. All of these
 * calls go to Mint's static API with the activity's Application, so they act on one process-wide
 * reporter and hold no state in this object.
 */
package com.evlazo.android.service;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.evlazo.android.fokusonlibrary.model.Channel;
import com.evlazo.android.fokusonlibrary.service.FoAnalytics;
import com.evlazo.fokuson.mediaplayer.FoMediaPlayer;
import com.evlazo.fokuson.mediaplayer.FoMediaPlayerError;
import com.evlazo.fokuson.widgetportal.model.AdSession;
import com.splunk.mint.Mint;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class AbstractAnalyticsBaseImpl implements FoAnalytics {
    /**
     * The log tag is built from AnalyticsImpl's simple name, not this class's, so lines logged
     * here appear under that name.
     */
    private static final String TAG = AnalyticsImpl.class.getSimpleName();

    @Override
    public void onChromecastConnected() {

    }

    @Override
    public void onSendMediaInfo(Context context, Channel channel) {

    }

    @Override
    public void onSendMediaInfo(Context context, String mediaInfoAsJson) {

    }

    @Override
    public void onChromecastDisconnected() {

    }

    @Override
    public void onRemotePlaybackError() {

    }

    @Override
    public void onDeviceReboot() {

    }

    @Override
    public void onWidgetPortalSetSystemProperties(String jsonSystemProperties) {

    }

    @Override
    public void onMediaPlayerReady(Object player) {

    }

    @Override
    public void onPlaybackFailed(FoMediaPlayerError playerError, String internalErrorDescription) {

    }

    @Override
    public void onPlaybackStart(FoMediaPlayer player, String playId, JSONObject playParameters) {

    }

    @Override
    public void onPlaybackStop(FoMediaPlayer player) {

    }

    @Override
    public void onPlaybackStarted(FoMediaPlayer player) {

    }

    @Override
    public void onPlaybackStopped(FoMediaPlayer player) {

    }

    @Override
    public void onPlaybackPaused(FoMediaPlayer player) {

    }

    @Override
    public void onStreamOpened(FoMediaPlayer player) {

    }

    @Override
    public void onAdBreakStart(JSONObject adVodData, FoMediaPlayer player) {

    }

    @Override
    public void onAdBreakEnd(JSONObject adVodData, FoMediaPlayer player) {

    }

    @Override
    public void onAdStart(JSONObject adVodData, FoMediaPlayer player) {

    }

    @Override
    public void onAdEnd(JSONObject adVodData, FoMediaPlayer player) {

    }

    @Override
    public void onAdSession(AdSession adSession, JSONObject adVodData, FoMediaPlayer player) {

    }

    @Override
    public void onAdConsent(String optInOrOut) {

    }

    @Override
    public void onApplicationCreate(Application application, JSONObject params) {
        // on application create
        // hook to perform required actions at this event.
    }

    @Override
    public void onActivityCreate(Activity activity, JSONObject params) {
        // Network monitoring is switched off on every activity create, even when no API_KEY is
        // given and Mint is never initialised.
        Mint.disableNetworkMonitoring();
        // A null params or one without API_KEY skips initialisation silently, with no log entry.
        if (params != null && params.has("API_KEY")) {
            try {
                String APIKey = params.getString("API_KEY");
                // The Application rather than the Activity is passed, so the Mint session is tied
                // to the process and not to this one screen.
                Mint.initAndStartSession(activity.getApplication(), APIKey);
            } catch (JSONException e) {
                // getString throws JSONException only if the value cannot be read as a string;
                // Mint then stays uninitialised and the callback still returns normally.
                Log.e(TAG, "Could not parse json", e);
            }
        }
    }

    @Override
    public void onActivityStart(Activity activity) {

    }
    @Override
    public void onActivityResume(Activity activity) {
        // A session is started on every resume, including the first one right after
        // onActivityCreate, and it is paired with the close in onActivityStop.
        Mint.startSession(activity.getApplication());
    }

    @Override
    public void onActivityRestart(Activity activity) {

    }
    @Override
    public void onActivityPause(Activity activity) {

    }

    @Override
    public void onActivityStop(Activity activity) {
      // Closing on stop rather than on pause keeps one session across brief interruptions such as
      // a dialog covering the activity.
      Mint.closeSession(activity.getApplication());
      // Flushing right after closing sends the data Mint has queued while the process is still in
      // the foreground-to-background transition.
      Mint.flush();
    }

    @Override
    public void onActivityDestroy(Activity activity) {
        // Destroy does no Mint work; the session was already closed and flushed in onActivityStop.
        Log.d(TAG, "onDestroy");
    }



    @Override
    public void onAppLaunch(boolean launchSuccesfull, String errorMessage) {

    }



    @Override
    public void onPlayerBuffering(FoMediaPlayer player) {

    }

    @Override
    public void onPlayerBufferingEnded(FoMediaPlayer player) {

    }

    @Override
    public void onPlayerCreate(Context context, FoMediaPlayer mediaPlayer) {

    }

    @Override
    public void onPlayerDestroy() {

    }

    @Override
    public void onPlayerSetPosition(long positionMs, FoMediaPlayer player) {

    }

}
