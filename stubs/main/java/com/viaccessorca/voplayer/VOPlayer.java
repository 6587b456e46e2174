/*
 * Stand-in of the Viaccess-Orca VOPlayer SDK (a video renderer with a DRM agent, served by no
 * registry). It decodes and draws nothing. It keeps a player's state (data source, prepared,
 * playing, position from seekTo plus the time played, duration, display mode) and calls its
 * listeners as a player does, on the main looper. prepareAsync reads the stream's HLS playlists over
 * HTTP, reporting buffering at 0 when it starts and at 100 when they are read: the master
 * playlist's #EXT-X-MEDIA entries give the audio and subtitle tracks (a missing LANGUAGE as ""), and
 * the #EXTINF durations of the first variant give the duration. openSubtitleFile adds a track from a
 * WebVTT or SRT file. DRM, bitrate and rendering settings are taken and ignored.
 * Only the members that the app calls.
 */
package com.viaccessorca.voplayer;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;

import com.viaccessorca.exceptions.VOException;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class VOPlayer {
    public interface OnBufferingUpdateListener {
        void onBufferingUpdate(VOPlayer mp, int percent);
    }

    public interface OnCompletionListener {
        void onCompletion(VOPlayer mp);
    }

    public interface OnErrorListener {
        boolean onError(VOPlayer mp, int what, int extra);
    }

    public interface OnInfoListener {
        boolean onInfo(VOPlayer mp, int what, int extra);
    }

    public interface OnPreparedListener {
        void onPrepared(VOPlayer mp);
    }

    public interface OnSeekCompleteListener {
        void onSeekComplete(VOPlayer mp);
    }

    public interface OnVideoSizeChangedListener {
        void onVideoSizeChanged(VOPlayer mp, int width, int height);
    }

    public static class AbrControls {
        public boolean m_bDisableHlsv4AudioOnly;
    }

    /** The DRM agent: the stand-in decrypts nothing. */
    public static class AgentVerimatrix {
        public void setBootAddress(String bootAddress) {
        }

        public void setCompanyName(String companyName) {
        }

        public void releaseClient() {
        }
    }

    // Error and info codes: (what, extra).
    private static final int ERROR_STREAMING = 1000;
    private static final int ERROR_STREAMING_FORMAT = 1008;
    private static final int ERROR_NETWORK = 4000;
    private static final int ERROR_NETWORK_OPEN = 4001;
    private static final int INFO_SUBTITLES = 2000;
    private static final int INFO_SUBTITLES_UPDATED = 2003;
    private static final Pattern ATTRIBUTE = Pattern.compile("([A-Z0-9-]+)=(\"[^\"]*\"|[^,]*)");

    private static boolean sBenchmarkDone;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final AgentVerimatrix mAgent = new AgentVerimatrix();
    private OnBufferingUpdateListener mOnBufferingUpdateListener;
    private OnCompletionListener mOnCompletionListener;
    private OnErrorListener mOnErrorListener;
    private OnInfoListener mOnInfoListener;
    private OnPreparedListener mOnPreparedListener;
    private OnSeekCompleteListener mOnSeekCompleteListener;
    private Uri mDataSource;
    /** Bumped by reset, so that a prepareAsync of an earlier source is dropped. */
    private int mGeneration;
    private boolean mPrepared;
    private boolean mPlaying;
    private int mPosition;
    private long mPlayingSince;
    private int mDuration;
    private final List<VOAudioTrack> mAudioTracks = new ArrayList<>();
    private final List<VOSubtitleTrack> mSubtitleTracks = new ArrayList<>();
    private int mDisplayMode;
    private final Runnable mCompletion = () -> {
        mPosition = mDuration;
        setPlaying(false);
        if (mOnCompletionListener != null) {
            mOnCompletionListener.onCompletion(this);
        }
    };

    /** What prepareAsync read from the playlists, or the error it met. */
    private static class Stream {
        final List<VOAudioTrack> audio = new ArrayList<>();
        final List<VOSubtitleTrack> subtitles = new ArrayList<>();
        int durationMs;
        int errorWhat;
        int errorExtra;
    }

    /** The DRM agent reads the device identity, which needs READ_PHONE_STATE. */
    public VOPlayer(Context context) {
        if (context.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            throw new SecurityException("READ_PHONE_STATE not granted");
        }
    }

    public static boolean isPlatformBenchmarkUpToDate(Context context) {
        return sBenchmarkDone;
    }

    public static void runPlatformBenchmark(Context context, boolean force, boolean wait) {
        sBenchmarkDone = true;
    }

    public static String getSdkVersion(Context context) throws VOException {
        return "stand-in";
    }

    public static String getUniqueIdentifier(Context context) throws VOException {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public AgentVerimatrix getAgentVerimatrix() {
        return mAgent;
    }

    public void setClearVideoViewAtReset(boolean clear) {
    }

    public void setHttpStreamingAbrControlSettings(AbrControls abrControls) {
    }

    public void setHttpStreamingTypicalBitrate(int bitsPerSecond) {
    }

    /** No bitrate is measured or switched: the stand-in sends no bitrate events. */
    public int getHttpStreamingCurrentBitrate() {
        return 0;
    }

    public int getHttpStreamingAlternateBitrate() {
        return 0;
    }

    /** No decoder is used. */
    public int getCodecsType() {
        return 0;
    }

    public void setVideoView(VOSurfaceView view) {
    }

    public void setScreenOnWhilePlaying(boolean screenOn) {
    }

    public void changeDisplayMode(int mode) {
        mDisplayMode = mode;
    }

    public void setDataSource(Context context, Uri uri) throws IOException {
        mDataSource = uri;
    }

    public void prepareAsync() {
        final int generation = mGeneration;
        final String url = mDataSource.toString();
        mHandler.post(() -> {
            if (generation == mGeneration) {
                notifyBuffering(0);
            }
        });
        new Thread(() -> {
            Stream stream = load(url);
            mHandler.post(() -> {
                if (generation == mGeneration) {
                    onLoaded(stream);
                }
            });
        }, "VOPlayer-prepare").start();
    }

    private void onLoaded(Stream stream) {
        if (stream.errorWhat != 0) {
            if (mOnErrorListener != null) {
                mOnErrorListener.onError(this, stream.errorWhat, stream.errorExtra);
            }
            return;
        }
        mAudioTracks.addAll(stream.audio);
        mSubtitleTracks.addAll(stream.subtitles);
        mDuration = stream.durationMs;
        notifyBuffering(100);
        mPrepared = true;
        if (mOnPreparedListener != null) {
            mOnPreparedListener.onPrepared(this);
        }
        if (!mSubtitleTracks.isEmpty()) {
            notifySubtitlesUpdated();
        }
    }

    private void notifyBuffering(int percent) {
        if (mOnBufferingUpdateListener != null) {
            mOnBufferingUpdateListener.onBufferingUpdate(this, percent);
        }
    }

    public void start() {
        if (!mPrepared) {
            throw new IllegalStateException("start before prepared");
        }
        if (!mPlaying) {
            mPlayingSince = SystemClock.uptimeMillis();
            setPlaying(true);
        }
    }

    public void pause() {
        if (!mPrepared) {
            throw new IllegalStateException("pause before prepared");
        }
        if (mPlaying) {
            mPosition = getCurrentPosition();
            setPlaying(false);
        }
    }

    public boolean isPlaying() {
        return mPlaying;
    }

    public void seekTo(int msec) {
        mPosition = Math.max(0, mDuration > 0 ? Math.min(msec, mDuration) : msec);
        mPlayingSince = SystemClock.uptimeMillis();
        setPlaying(mPlaying);
        mHandler.post(() -> {
            if (mOnSeekCompleteListener != null) {
                mOnSeekCompleteListener.onSeekComplete(this);
            }
        });
    }

    public int getCurrentPosition() {
        if (!mPlaying) {
            return mPosition;
        }
        int position = mPosition + (int) (SystemClock.uptimeMillis() - mPlayingSince);
        return mDuration > 0 ? Math.min(position, mDuration) : position;
    }

    public int getDuration() {
        return mDuration;
    }

    /** Schedules the completion at the end of the stream while playing. */
    private void setPlaying(boolean playing) {
        mPlaying = playing;
        mHandler.removeCallbacks(mCompletion);
        if (playing && mDuration > 0) {
            mHandler.postDelayed(mCompletion, mDuration - getCurrentPosition());
        }
    }

    public void reset() {
        mGeneration++;
        setPlaying(false);
        mDataSource = null;
        mPrepared = false;
        mPosition = 0;
        mDuration = 0;
        mAudioTracks.clear();
        mSubtitleTracks.clear();
    }

    public void release() {
        reset();
        mOnBufferingUpdateListener = null;
        mOnCompletionListener = null;
        mOnErrorListener = null;
        mOnInfoListener = null;
        mOnPreparedListener = null;
        mOnSeekCompleteListener = null;
    }

    public VOAudioTrack[] getAudioTracks() {
        return mAudioTracks.toArray(new VOAudioTrack[0]);
    }

    public void setAudioTrack(String name) {
        for (VOAudioTrack track : mAudioTracks) {
            track.mSelected = track.getName().equals(name);
        }
    }

    public VOSubtitleTrack[] getSubtitleTracks() {
        return mSubtitleTracks.toArray(new VOSubtitleTrack[0]);
    }

    public void setSubtitleTrack(String name, int type) {
        for (VOSubtitleTrack track : mSubtitleTracks) {
            track.mSelected = track.getName().equals(name) && track.getSubtitleType() == type;
        }
        notifySubtitlesUpdated();
    }

    public void enableSubtitlesOSD(boolean enable) {
    }

    public void setSubtitleVisibility(boolean visible) {
    }

    /**
     * Adds a subtitle track from a WebVTT or SRT file (a path or file: URI). The track is named after
     * the file, and a language code before the extension ("film.lv.srt") becomes its language.
     */
    public void openSubtitleFile(String path) throws IOException {
        File file = new File(path.startsWith("file:") ? Uri.parse(path).getPath() : path);
        String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).trim();
        if (!text.startsWith("WEBVTT") && !text.matches("(?s)\\d+\\s*\\R[^\\n]*-->.*")) {
            throw new IOException("Not a subtitle file: " + path);
        }
        String[] parts = file.getName().split("\\.");
        String language = parts.length > 2 ? parts[parts.length - 2] : "";
        mSubtitleTracks.add(new VOSubtitleTrack(file.getName(), language, VOSubtitleTrack.TYPE_FILE, false));
        notifySubtitlesUpdated();
    }

    private void notifySubtitlesUpdated() {
        mHandler.post(() -> {
            if (mOnInfoListener != null) {
                mOnInfoListener.onInfo(this, INFO_SUBTITLES, INFO_SUBTITLES_UPDATED);
            }
        });
    }

    /** Reads a master playlist and its first variant's media playlist, or a media playlist. */
    private static Stream load(String url) {
        Stream stream = new Stream();
        try {
            List<String> lines = fetch(url);
            if (lines.isEmpty() || !lines.get(0).startsWith("#EXTM3U")) {
                throw new IllegalArgumentException("Not a playlist: " + url);
            }
            // The renditions, and the first variant, whose media playlist gives the duration.
            String variant = null;
            for (int i = 0; i < lines.size(); i++) {
                String line = lines.get(i);
                if (line.startsWith("#EXT-X-MEDIA:")) {
                    Map<String, String> a = attributes(line);
                    boolean selected = "YES".equals(a.get("DEFAULT"));
                    if ("AUDIO".equals(a.get("TYPE"))) {
                        stream.audio.add(new VOAudioTrack(a.get("NAME"), a.getOrDefault("LANGUAGE", ""), selected));
                    } else if ("SUBTITLES".equals(a.get("TYPE"))) {
                        stream.subtitles.add(new VOSubtitleTrack(a.get("NAME"), a.getOrDefault("LANGUAGE", ""), VOSubtitleTrack.TYPE_STREAM, selected));
                    }
                } else if (line.startsWith("#EXT-X-STREAM-INF:") && variant == null && i + 1 < lines.size()) {
                    variant = new URL(new URL(url), lines.get(i + 1)).toString();
                }
            }
            if (variant != null) {
                lines = fetch(variant);
            }
            double seconds = 0;
            for (String line : lines) {
                if (line.startsWith("#EXTINF:")) {
                    seconds += Double.parseDouble(line.substring(8).split(",")[0]);
                }
            }
            stream.durationMs = (int) Math.round(seconds * 1000);
        } catch (IOException e) {
            stream.errorWhat = ERROR_NETWORK;
            stream.errorExtra = ERROR_NETWORK_OPEN;
        } catch (RuntimeException e) {
            stream.errorWhat = ERROR_STREAMING;
            stream.errorExtra = ERROR_STREAMING_FORMAT;
        }
        return stream;
    }

    private static Map<String, String> attributes(String line) {
        Map<String, String> map = new HashMap<>();
        Matcher m = ATTRIBUTE.matcher(line.substring(line.indexOf(':') + 1));
        while (m.find()) {
            map.put(m.group(1), m.group(2).replace("\"", ""));
        }
        return map;
    }

    /** The playlist's non-empty lines. */
    private static List<String> fetch(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        try (InputStream in = connection.getInputStream()) {
            List<String> lines = new ArrayList<>();
            for (String line : new String(in.readAllBytes(), StandardCharsets.UTF_8).split("\\R")) {
                if (!line.trim().isEmpty()) {
                    lines.add(line.trim());
                }
            }
            return lines;
        } finally {
            connection.disconnect();
        }
    }

    public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
        mOnBufferingUpdateListener = listener;
    }

    public void removeOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
        mOnBufferingUpdateListener = null;
    }

    /** No video size is reported: nothing is decoded. */
    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
    }

    public void removeOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        mOnCompletionListener = listener;
    }

    public void removeOnCompletionListener(OnCompletionListener listener) {
        mOnCompletionListener = null;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        mOnErrorListener = listener;
    }

    public void removeOnErrorListener(OnErrorListener listener) {
        mOnErrorListener = null;
    }

    public void setOnInfoListener(OnInfoListener listener) {
        mOnInfoListener = listener;
    }

    public void removeOnInfoListener(OnInfoListener listener) {
        mOnInfoListener = null;
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        mOnPreparedListener = listener;
    }

    public void removeOnPreparedListener(OnPreparedListener listener) {
        mOnPreparedListener = null;
    }

    public void setOnSeekCompleteListener(OnSeekCompleteListener listener) {
        mOnSeekCompleteListener = listener;
    }

    public void removeOnSeekCompleteListener(OnSeekCompleteListener listener) {
        mOnSeekCompleteListener = null;
    }
}
