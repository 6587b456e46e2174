package com.evlazo.fokuson.mediaplayer.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.Looper;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;

import com.evlazo.android.service.PlayerService;
import com.evlazo.fokuson.mediaplayer.FoMediaPlayerAudioTrack;
import com.evlazo.fokuson.mediaplayer.FoMediaPlayerCallback;
import com.evlazo.fokuson.mediaplayer.FoMediaPlayerError;
import com.evlazo.fokuson.mediaplayer.FoMediaPlayerProperties;
import com.evlazo.fokuson.mediaplayer.FoMediaPlayerSubtitle;
import com.evlazo.fokuson.mediaplayer.FoMediaPlayerTVFormat;
import com.evlazo.fokuson.mediaplayer.R;
import com.evlazo.testsupport.Await;
import com.evlazo.testsupport.HlsStream;
import com.google.gson.GsonBuilder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** A5: the player fragment plays an HLS stream from loopback and reports a source it cannot open. */
@RunWith(RobolectricTestRunner.class)
public class FoMediaPlayerFragmentTest {
    private HlsStream stream;
    private Activity activity;
    private FoMediaPlayerFragment player;
    private final Map<String, Object[]> calls = new ConcurrentHashMap<>();

    @Before
    public void setUp() throws Exception {
        stream = HlsStream.start();

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout container = new FrameLayout(activity);
        container.setId(View.generateViewId());
        activity.setContentView(container);
        player = FoMediaPlayerFragment.newInstance(new FoMediaPlayerProperties());
        player.registerFoMediaPlayerCallbackListener((FoMediaPlayerCallback) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[]{FoMediaPlayerCallback.class}, (proxy, method, args) -> {
                    calls.put(method.getName(), args == null ? new Object[0] : args);
                    return null;
                }));
        activity.getFragmentManager().beginTransaction().add(container.getId(), player).commitNow();
        // The window system creates the video surface.
        SurfaceView surface = activity.findViewById(R.id.VideoSurface);
        player.surfaceCreated(surface.getHolder());
    }

    @After
    public void tearDown() {
        stream.stop();
    }

    private static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @SuppressWarnings("unchecked")
    private List<FoMediaPlayerSubtitle> reportedSubtitles() {
        return (List<FoMediaPlayerSubtitle>) calls.get("onSubtitlesUpdated")[0];
    }

    @Test
    public void playsControlsAndSelectsTracks() throws Exception {
        player.play(stream.url());
        Await.until(() -> calls.containsKey("onPlaybackStarted") && calls.containsKey("onSubtitlesUpdated"));
        assertTrue(player.isPlaying());
        assertEquals(30000, player.getDuration());

        // Subtitles and audio tracks come from the master playlist's renditions.
        List<FoMediaPlayerSubtitle> subtitles = player.getSubtitles();
        assertEquals(2, reportedSubtitles().size());
        assertEquals("lv", subtitles.get(1).getId());
        assertTrue(player.setSubtitles(subtitles.get(1)));
        player.enableSubtitles(true);
        idleFor(1100);
        Await.until(() -> (int) calls.get("onSubtitlesUpdated")[1] == 1);

        List<FoMediaPlayerAudioTrack> audio = player.getAudioTracks();
        assertEquals("Latviski", audio.get(1).getName());
        assertEquals("lv", audio.get(1).getCode());
        assertTrue(player.setAudioTrack(audio.get(1)));
        idleFor(2000);
        String json = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create().toJson(player.getAudioTracks());
        assertTrue(json, json.contains("{\"name\":\"Latviski\",\"selected\":true"));

        File vtt = File.createTempFile("extra", ".de.vtt");
        Files.write(vtt.toPath(), "WEBVTT\n\n00:00.000 --> 00:01.000\nHallo\n".getBytes(StandardCharsets.UTF_8));
        player.setExternalSubtitlePath(vtt.getPath());
        Await.until(() -> reportedSubtitles().size() == 3);
        assertEquals("de", reportedSubtitles().get(2).getId());

        player.setTvFormat(FoMediaPlayerTVFormat.CENTER_CUT_OUT);
        assertEquals(2, (int) ReflectionHelpers.getField(ReflectionHelpers.getField(player, "mMediaPlayer"), "mDisplayMode"));
        player.setVideo(10, 20, 320, 180);
        View frame = activity.findViewById(R.id.frameLayoutContainer);
        View video = activity.findViewById(R.id.container);
        assertEquals(10, frame.getPaddingLeft());
        assertEquals(20, frame.getPaddingTop());
        assertEquals(320, video.getLayoutParams().width);
        assertEquals(180, video.getLayoutParams().height);

        assertTrue(player.pause());
        assertTrue(player.isPaused());
        long position = player.getPosition();
        idleFor(3000);
        assertEquals(position, player.getPosition());
        player.resume();
        idleFor(1000);
        assertEquals(position + 1000, player.getPosition(), 50);

        player.setPosition(25000);
        assertEquals(25000, player.getPosition());
        idleFor(6000);
        assertTrue(calls.containsKey("onCompletion"));
        assertFalse(player.isPlaying());

        player.stop();
        assertEquals(0, player.getPosition());
        assertEquals(0, player.getDuration());
    }

    @Test
    public void sourceThatCannotBeOpenedIsReportedAndTheNextPlayRecovers() {
        player.play(stream.url().replace("master.m3u8", "missing.m3u8"));
        Await.until(() -> calls.containsKey("onPlayerError"));
        Object[] error = calls.get("onPlayerError");
        assertEquals(FoMediaPlayerError.IO_EXCEPTION, error[0]);
        assertEquals(activity.getString(com.evlazo.android.R.string.mediaplayer_io_exception) + "\n\n(IO_EXCEPTION:  DS: (4000|4001))",
                new PlayerService().getPlayerErrorDescription(activity, FoMediaPlayerError.IO_EXCEPTION, (String) error[1]));
        assertFalse(player.pause());

        player.play(stream.url());
        Await.until(() -> calls.containsKey("onPlaybackStarted"));
        assertTrue(player.pause());
    }
}
