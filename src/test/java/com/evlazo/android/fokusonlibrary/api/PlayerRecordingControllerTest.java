/*
 * Checks PlayerRecordingController. Asking for playback info reports a status and info through the
 * registered listener and opens a lease on the stub server, whose heartbeat count rises as
 * Robolectric's main-looper clock is advanced. Stopping the heartbeat must clear the lease and
 * leave nothing scheduled on the main looper, and a recording the server doesn't know yields an
 * error status, null info and no lease.
 */
package com.evlazo.android.fokusonlibrary.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.evlazo.android.fokusonlibrary.access.http.NetworkStatus;
import com.evlazo.android.fokusonlibrary.model.PlaybackInfoRecording;
import com.evlazo.android.fokusonlibrary.model.Recording;
import com.evlazo.stubserver.StubServer;
import com.evlazo.testsupport.Await;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Playback info of a recording, the heartbeat on its lease, and the stop. */
@RunWith(RobolectricTestRunner.class)
public class PlayerRecordingControllerTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private StubServer server;
    private PlayerRecordingController player;
    private final List<NetworkStatus> statuses = new ArrayList<>();
    private final List<PlaybackInfoRecording> infos = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = StubBackend.start(context);
        StubBackend.login(context, server);
        StubBackend.seedEpg(server);
        player = PlayerRecordingController.getInstance(context);
        // Both lists grow together, so the same index pairs a status with its info.
        player.registerOnPlayerRecordingControllerListener((status, info) -> {
            statuses.add(status);
            infos.add(info);
        });
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void play(String recordingId) {
        Recording recording = new Recording();
        recording.setRecordingId(recordingId);
        // Only the recording id is set; it is all the server needs to find the media.
        player.getPlaybackInfoAndStartHeartbeat(recording, StubBackend.player());
        Await.until(() -> !statuses.isEmpty());
    }

    private int heartbeats() {
        // The lease is looked up by the device serial, and its heartbeats property counts the
        // renewals received.
        return server.getLease(StubBackend.SERIAL).get("heartbeats").getAsInt();
    }

    @Test
    public void playbackInfoStartsHeartbeatsOnTheLeaseUntilStopped() {
        String recordingId = server.addRecording(StubBackend.USER, 5, 500);
        play(recordingId);

        assertEquals(NetworkStatus.SUCCESS, statuses.get(0));
        PlaybackInfoRecording info = infos.get(0);
        assertEquals(server.getBaseUrl() + "/media/recordings/5-500/index.m3u8", info.getUrl());
        assertEquals("HLS", info.getFormat());
        assertEquals(recordingId, info.getAsset());
        // Zero renewals right after the playback info shows no heartbeat is sent at the start.
        assertEquals(0, heartbeats());

        // Each renewal reaches the server before the 30 s lease lapses.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(29));
        Await.until(() -> heartbeats() == 1);
        // After 29 s one renewal has arrived, and 15 s more of looper time bring the second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        Await.until(() -> heartbeats() == 2);

        // The player screen is made again while a heartbeat is pending; the stop still ends it.
        player = PlayerRecordingController.getInstance(context);
        // The stop is called on the instance returned by getInstance again, and it must still end
        // the heartbeat started earlier.
        player.stopPlaybackHeartbeat();
        // Nothing is left scheduled once the answers still on their way have been delivered.
        Await.until(() -> server.getLease(StubBackend.SERIAL) == null
                && Duration.ZERO.equals(shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime()));
    }

    @Test
    public void recordingUnknownToTheServerGivesNoPlaybackInfo() {
        // "5-501" was never added to the stub server.
        play("5-501");

        assertEquals(NetworkStatus.UNKOWN_ERROR, statuses.get(0));
        assertNull(infos.get(0));
        // No lease exists, so a failed playback-info request starts no heartbeat.
        assertNull(server.getLease(StubBackend.SERIAL));
    }
}
