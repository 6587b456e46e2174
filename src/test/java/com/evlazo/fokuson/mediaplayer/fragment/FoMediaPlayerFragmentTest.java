/*
 * Drives a FoMediaPlayerFragment inside a bare activity against a local HLS server, recording each
 * callback of the registered listener by method name with its latest arguments. setUp starts the
 * server, grants READ_PHONE_STATE, adds the fragment to a generated container and calls
 * surfaceCreated with the video surface's holder. Tests wait with Await.until for callbacks that
 * follow the playlist loading, and move playback time on by advancing the main looper's clock.
 */
package com.evlazo.fokuson.mediaplayer.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;

import com.evlazo.fokuson.mediaplayer.FoMediaPlayerCallback;
import com.evlazo.fokuson.mediaplayer.FoMediaPlayerError;
import com.evlazo.fokuson.mediaplayer.FoMediaPlayerProperties;
import com.evlazo.fokuson.mediaplayer.FoMediaPlayerSubtitle;
import com.evlazo.fokuson.mediaplayer.R;
import com.evlazo.testsupport.Await;
import com.evlazo.testsupport.HlsStream;
import com.viaccessorca.voplayer.VOPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Beyond what the hosts' tests reach: enabled subtitles, the end of a stream, a new player
 * after a source that could not be opened, and the benchmark after the screen is left.
 */
@RunWith(RobolectricTestRunner.class)
public class FoMediaPlayerFragmentTest {
    private HlsStream stream;
    private Activity activity;
    private FoMediaPlayerFragment player;
    /**
     * Holds only the most recent arguments of each callback method, keyed by its name, so a test
     * sees whether a callback came and what it last carried, not how often it came.
     */
    private final Map<String, Object[]> calls = new ConcurrentHashMap<>();

    @Before
    public void setUp() throws Exception {
        stream = HlsStream.start();

        // The VOPlayer constructor throws without this permission, so it is granted before
        // anything creates a player.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout container = new FrameLayout(activity);
        container.setId(View.generateViewId());
        activity.setContentView(container);
        player = FoMediaPlayerFragment.newInstance(new FoMediaPlayerProperties());
        // A dynamic proxy implements every FoMediaPlayerCallback method at once and returns null
        // from each. A callback that returns a primitive would therefore fail with a
        // NullPointerException when null is unboxed.
        player.registerFoMediaPlayerCallbackListener((FoMediaPlayerCallback) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[]{FoMediaPlayerCallback.class}, (proxy, method, args) -> {
                    // Methods without parameters arrive with null args; storing an empty array
                    // instead matters because ConcurrentHashMap rejects null values.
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
        // The first argument of the latest onSubtitlesUpdated; this throws a NullPointerException
        // if that callback has not come yet.
        return (List<FoMediaPlayerSubtitle>) calls.get("onSubtitlesUpdated")[0];
    }

    @Test
    public void enabledSubtitlesAreReportedAndTheStreamPlaysToItsEnd() {
        player.play(stream.url());
        Await.until(() -> calls.containsKey("onPlaybackStarted") && calls.containsKey("onSubtitlesUpdated"));
        // The media playlist has three 10 s segments, so the duration is 30000 ms.
        assertEquals(30000, player.getDuration());
        // Only the last value of each callback is kept, so this checks the final buffering report.
        assertEquals(100, calls.get("onPlayerBuffering")[0]);

        // The selected and enabled subtitle is reported as the current one.
        List<FoMediaPlayerSubtitle> subtitles = player.getSubtitles();
        // Both subtitle renditions of the master playlist are reported.
        assertEquals(2, reportedSubtitles().size());
        assertTrue(player.setSubtitles(subtitles.get(1)));
        player.enableSubtitles(true);
        // Advances the main looper's clock by 1.1 s so that posted and delayed work runs. The wait
        // that follows requires the second argument of onSubtitlesUpdated to become 1, the index
        // chosen above.
        idleFor(1100);
        Await.until(() -> (int) calls.get("onSubtitlesUpdated")[1] == 1);

        player.setPosition(25000);
        assertEquals(25000, player.getPosition());
        // From 25000 ms, 6 s of looper time goes past the 30000 ms end, so the completion at the
        // end of the stream has been delivered.
        idleFor(6000);
        assertTrue(calls.containsKey("onCompletion"));
        assertFalse(player.isPlaying());

        player.stop();
        // After stop, both position and duration read 0.
        assertEquals(0, player.getPosition());
        assertEquals(0, player.getDuration());

        // A rendition without LANGUAGE (optional in HLS) can be chosen too.
        stream.serve("/live/nolang.m3u8", "#EXTM3U\n#EXT-X-MEDIA:TYPE=SUBTITLES,GROUP-ID=\"sub\",NAME=\"Captions\",URI=\"cc.m3u8\"\n"
                + "#EXT-X-STREAM-INF:BANDWIDTH=800000,SUBTITLES=\"sub\"\nlow.m3u8\n");
        // Only "master" in the URL changes, so this points at /live/nolang.m3u8 on the same
        // server. Its variant low.m3u8 is already served there.
        player.play(stream.url().replace("master", "nolang"));
        // A rendition with no LANGUAGE still yields exactly one reported subtitle.
        Await.until(() -> reportedSubtitles().size() == 1);
        assertTrue(player.setSubtitles(player.getSubtitles().get(0)));
    }

    @Test
    public void sourceThatCannotBeOpenedIsReportedAndTheNextPlayRecovers() {
        // No file is served at missing.m3u8, so the server answers 404 and the error arrives as an
        // IO exception.
        player.play(stream.url().replace("master.m3u8", "missing.m3u8"));
        Await.until(() -> calls.containsKey("onPlayerError"));
        assertEquals(FoMediaPlayerError.IO_EXCEPTION, calls.get("onPlayerError")[0]);
        // pause returns false while nothing is playing.
        assertFalse(player.pause());

        player.play(stream.url());
        Await.until(() -> calls.containsKey("onPlaybackStarted"));
        assertTrue(player.pause());

        // With no callback registered, a URL that is not a web address is refused without a crash.
        player.unregisterFoMediaPlayerCallbackListener();
        // The test passes if play returns without throwing for a string that is not a web address
        // while no listener is registered.
        player.play("not a url");
    }

    @Test
    public void benchmarkStillRunsWhenThePlayerScreenIsLeftFirst() throws Exception {
        List<Runnable> background = new ArrayList<>();
        // AsyncTask work started from here on is collected rather than run, so the benchmark can
        // be run by hand after the fragment is gone.
        ShadowPausedAsyncTask.overrideExecutor(background::add);
        // Benchmarks of earlier players run one after another on the real serial executor and set
        // the stand-in's flag; wait until they are done before clearing it.
        CountDownLatch earlierBenchmarksDone = new CountDownLatch(1);
        // SERIAL_EXECUTOR runs its tasks one after another, so the latch counts down only after
        // every task queued before it.
        AsyncTask.SERIAL_EXECUTOR.execute(earlierBenchmarksDone::countDown);
        assertTrue(earlierBenchmarksDone.await(10, TimeUnit.SECONDS));
        Field benchmarkDone = VOPlayer.class.getDeclaredField("sBenchmarkDone");
        benchmarkDone.setAccessible(true);
        // The field is static, so the receiver is null; clearing it means only this fragment's
        // benchmark can make the final check pass.
        benchmarkDone.set(null, false);
        FoMediaPlayerFragment screen = FoMediaPlayerFragment.newInstance(new FoMediaPlayerProperties());
        activity.getFragmentManager().beginTransaction().add(screen, "screen").commitNow();
        // The fragment is added and then removed at once, so the screen is left before its
        // background work runs.
        activity.getFragmentManager().beginTransaction().remove(screen).commitNow();

        // Runs the first collected task, the benchmark, only now, after the fragment has been
        // removed; runPlatformBenchmark sets sBenchmarkDone, which isPlatformBenchmarkUpToDate
        // returns.
        background.get(0).run();
        assertTrue(VOPlayer.isPlatformBenchmarkUpToDate(activity));
    }
}
