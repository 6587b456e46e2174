/*
 * Drives the tablet portal's player through the page bridge that PortalPage provides. A test calls
 * js with a bridge method name and its arguments, then checks the player, the activity's views, or
 * the javascript text gathered by page(). Before each test a local HLS stream is started and the
 * video surface is reported to the player as created, so play has somewhere to render. After each
 * test the stream is stopped, and playAndWait blocks until the bridge reports playback.
 */
package com.evlazo.android.activity.hybridviews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import com.evlazo.android.R;
import com.evlazo.android.service.PlayerService;
import com.evlazo.fokuson.mediaplayer.FoMediaPlayerError;
import com.evlazo.testsupport.Await;
import com.evlazo.testsupport.HlsStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

/**
 * Playback, subtitles and audio tracks, with FoMediaPlayerFragment on the VOPlayer stand-in
 * inside the host and its errors shown to the user: the page's calls reach the player, and
 * the player's events reach the page.
 */
@RunWith(RobolectricTestRunner.class)
public class WidgetPortalActivityPlaybackTest extends PortalPage {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private HlsStream stream;
    private String streamUrl;

    @Before
    public void serveStream() throws IOException {
        stream = HlsStream.start();
        streamUrl = stream.url();
        // The device creates the player's surface once its view is laid out.
        SurfaceView surface = activity.findViewById(com.evlazo.fokuson.mediaplayer.R.id.VideoSurface);
        SurfaceHolder holder = surface.getHolder();
        // The callbacks registered on the fake holder are invoked by hand with the view's holder,
        // so the player sees a created surface before any test calls play.
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(holder);
        }
    }

    @After
    public void stopStream() {
        stream.stop();
    }

    private void playAndWait() {
        js("play", streamUrl);
        // Play is asynchronous, so this polls isPlaying until it turns true or Await gives up.
        Await.until(() -> (Boolean) js("isPlaying"));
    }

    @Test
    public void playbackCallsReachThePlayerAndItsStatesReachThePage() {
        playAndWait();
        assertEquals(30000L, js("getDuration"));

        js("pause");
        assertFalse((Boolean) js("isPlaying"));
        // State changes reach the page as onStateChanged calls; this test expects 2 after pause, 1
        // after resume and 0 after stop.
        assertTrue(page().contains("nativeTablet.onStateChanged(2,"));

        // resume takes a start position, read back as 20000; setPosition takes an int, but the
        // position comes back as a long.
        js("resume", 20000L);
        assertTrue((Boolean) js("isPlaying"));
        assertTrue(page().contains("nativeTablet.onStateChanged(1,"));
        assertEquals(20000L, js("getCurrentPosition"));
        js("setPosition", 25000);
        assertEquals(25000L, js("getCurrentPosition"));

        // setVideo takes page units that the host multiplies by the display density and truncates.
        // At density 1.5 the left of 10 becomes padding 15 and the width of 300 becomes 450.
        float density = activity.getResources().getDisplayMetrics().density;
        ViewGroup frame = activity.findViewById(com.evlazo.fokuson.mediaplayer.R.id.frameLayoutContainer);
        js("setVideo", 10, 20, 300, 200, 0);
        assertEquals((int) (10 * density), frame.getPaddingLeft());
        assertEquals((int) (300 * density), frame.getChildAt(0).getLayoutParams().width);
        js("fullscreen", 0);
        assertEquals(0, frame.getPaddingLeft());
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, frame.getChildAt(0).getLayoutParams().width);

        // The player container's parent holds the layers: front means last child, drawn on top,
        // and back means first child.
        ViewGroup root = (ViewGroup) activity.findViewById(R.id.player_container).getParent();
        js("sendPlayerToFront");
        assertEquals(R.id.player_container, root.getChildAt(root.getChildCount() - 1).getId());
        js("sendPlayerToBack");
        assertEquals(R.id.player_container, root.getChildAt(0).getId());

        // The first argument is a request id; the licenseUrl in the JSON lands in the activity's
        // DRM info map.
        js("setDrmInfo", "7", "{\"licenseUrl\":\"http://drm.example/license\"}");
        assertEquals("http://drm.example/license", activity.getDrmInfo().get("licenseUrl"));

        js("stop");
        assertFalse((Boolean) js("isPlaying"));
        assertTrue(page().contains("nativeTablet.onStateChanged(0,"));
    }

    @Test
    public void subtitlesAndAudioTracksAreListedAndSelectedOnThePlayer() throws IOException {
        playAndWait();
        assertTrue((Boolean) js("isSubtitlesSupported"));
        // The answer arrives as responseAsync with request id 3. In these tests, 1 follows the id
        // in successful answers and -1 in failed ones.
        js("getAvailableSubtitles", "3", "");
        assertTrue(page().contains("nativeTablet.responseAsync(3, 1, [{\"name\":\"English\",\"selected\":false,\"id\":\"en\""));

        js("setSubtitleLanguage", "lv", "lav");
        js("setAudioLanguage", "lv", "lav");
        // Both language calls are followed by 2.1 seconds of main-looper time, so any delayed work
        // they post runs before the lists are read back.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        js("getAvailableSubtitles", "4", "");
        assertTrue(page().contains("\"name\":\"Latviski\",\"selected\":true,\"id\":\"lv\""));
        js("getAvailableAudioTracks", "5", "");
        String page = page();
        assertTrue(page.contains("{\"name\":\"Latviski\",\"selected\":true,\"id\":\"Latviski\",\"code\":\"lv\"}"));
        assertTrue(page.contains("{\"name\":\"English\",\"selected\":false"));

        // The file name carries the language: film.de.srt is listed under id de, with the whole
        // file name as its name.
        File srt = folder.newFile("film.de.srt");
        Files.write(srt.toPath(), "1\n00:00:01,000 --> 00:00:02,000\nHallo\n".getBytes(StandardCharsets.UTF_8));
        js("setExternalSubtitlePath", "6", "{\"path\":\"" + srt.getAbsolutePath() + "\"}");
        // Adding the file pushes onSubtitlesUpdated with the refreshed list, which still begins
        // with the stream's English track.
        assertTrue(page().contains("nativeTablet.fireEvent(\"onSubtitlesUpdated\", [[{\"name\":\"English\""));
        js("getAvailableSubtitles", "8", "");
        assertTrue(page().contains("\"name\":\"film.de.srt\",\"selected\":false,\"id\":\"de\""));
    }

    @Test
    public void aPlayerErrorIsShownWithItsTextAndReachesThePage() {
        // Pointing at missing.ts on the same server instead of the playlist makes the player fail,
        // which raises an alert dialog.
        js("play", streamUrl.replace("master.m3u8", "missing.ts"));
        Await.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The expected text comes from the same PlayerService method, given the IO error and the
        // detail string, so the check follows any change of wording there.
        String expected = new PlayerService().getPlayerErrorDescription(activity, FoMediaPlayerError.IO_EXCEPTION, "DS: (4000|4001)");
        assertEquals(expected, shadowOf(dialog).getMessage().toString());
        // The error reaches the page as state 5 in the WebView's last loaded URL.
        assertTrue(shadowOf(webView).getLastLoadedUrl().contains("nativeTablet.onStateChanged(5,"));
    }
}
