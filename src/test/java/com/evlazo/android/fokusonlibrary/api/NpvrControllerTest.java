/*
 * Drives NpvrController against a stub server that is logged in and seeded with EPG data for each
 * test. Scheduling and deletion callbacks are flattened into the scheduled and deleted lists,
 * which the tests read after waiting. scheduleNews loads the EPG into the database, schedules
 * program 500 on channel 5 and waits until getRecording finds it. The tests then check the stored
 * row, a reload from the server, parental locks driven by the user's age rating, deletion, a
 * failed deletion that puts the recording back, and the error state for each rejected schedule
 * request. tearDown waits for background storage before it stops the server.
 */
package com.evlazo.android.fokusonlibrary.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;

import com.evlazo.android.fokusonlibrary.access.http.NetworkStatus;
import com.evlazo.android.fokusonlibrary.access.model.HttpRecordingResponse;
import com.evlazo.android.fokusonlibrary.model.Channel;
import com.evlazo.android.fokusonlibrary.model.Program;
import com.evlazo.android.fokusonlibrary.model.Recording;
import com.evlazo.android.fokusonlibrary.model.RecordingScheduleState;
import com.evlazo.android.fokusonlibrary.model.User;
import com.evlazo.android.fokusonlibrary.service.ChannelService;
import com.evlazo.android.fokusonlibrary.service.NpvrService;
import com.evlazo.android.fokusonlibrary.service.ProgramService;
import com.evlazo.android.fokusonlibrary.transformer.NpvrTransformer;
import com.evlazo.stubserver.StubServer;
import com.evlazo.testsupport.Await;
import com.evlazo.testsupport.NewProcess;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** Network recordings scheduled, loaded, found, deleted and locked, and the scheduling errors. */
@RunWith(RobolectricTestRunner.class)
public class NpvrControllerTest {

    /**
     * Read once for the class from the stub player and passed to each call that takes a version.
     */
    private static final String VERSION = StubBackend.player().getFoPlayerVersion();

    private final Context context = RuntimeEnvironment.getApplication();
    private StubServer server;
    private NpvrController npvr;
    private final List<String> scheduled = new ArrayList<>();
    private final List<NetworkStatus> deleted = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = StubBackend.start(context);
        StubBackend.login(context, server);
        StubBackend.seedEpg(server);
        npvr = NpvrController.getInstance(context);
        npvr.registerOnRecordingSchedulingListener(new NpvrController.OnRecordingsSchedulingListener() {
            @Override
            public void onRecordingScheduled(NetworkStatus status, RecordingScheduleState state, Channel channel, Program program) {
                // Each scheduling answer becomes "status state channel/station", for example
                // "SUCCESS SUCCESS 5/500".
                scheduled.add(status + " " + state + " " + channel.getChannelId() + "/" + program.getStationId());
            }

            @Override
            public void onRecordingDeleted(NetworkStatus status) {
                deleted.add(status);
            }
        });
    }

    @After
    public void tearDown() {
        // Recordings loaded by a test are stored in the background after it has its answer.
        NewProcess.awaitBackgroundTasks();
        server.stop();
    }

    /** Schedules program 500 on channel 5 from the database and waits for the stored recording. */
    private Program scheduleNews() {
        StubBackend.loadEpg(context);
        // Looks up the program by station id "500" on channel 5 in the database filled by loadEpg.
        Program program = new ProgramService(context).getProgram("500", 5);
        npvr.scheduleRecording(VERSION, program, new ChannelService(context).getChannelFromChannelId(5));
        // The scheduling answer arrives asynchronously, so the helper returns only once the
        // recording is findable.
        Await.until(() -> npvr.getRecording(program) != null);
        return program;
    }

    @Test
    public void scheduledRecordingIsStoredLoadedAndFound() {
        Program program = scheduleNews();
        assertEquals("SUCCESS SUCCESS 5/500", scheduled.get(0));
        // The stub server assigned the id of the user's first recording, and the controller must
        // report the same customer recording id.
        long customerRecordingId = server.getRecordings(StubBackend.USER).get(0).get("id").getAsLong();
        assertEquals(customerRecordingId, npvr.getRecording(program).getCustomerRecordingId());
        assertTrue(new ProgramService(context).getProgram("500", 5).isRecording());
        // The stored row keeps the program's long text, read here through the column name.
        Cursor stored = new NpvrService(context).getAllRecordingsCursor(program);
        stored.moveToFirst();
        assertEquals("News", stored.getString(stored.getColumnIndex("long_text")));
        stored.close();

        List<NetworkStatus> loads = new ArrayList<>();
        npvr.registerOnRecordingsLoaderListener(loads::add);
        npvr.loadRecordings(VERSION);
        // The wait ends when the reloaded recording carries the server's recording id "5-500",
        // which shows the reload replaced the scheduled entry.
        Await.until(() -> "5-500".equals(npvr.getRecording(program).getRecordingId()));

        assertEquals(NetworkStatus.SUCCESS, loads.get(0));
        Recording recording = npvr.getRecording(program);
        assertEquals("News", recording.getTitle());
        assertEquals(customerRecordingId, recording.getCustomerRecordingId());
        Cursor rows = new NpvrService(context).getAllRecordingsCursor();
        rows.moveToFirst();
        // The database row id gives a second lookup path, which must reach the same recording.
        long rowId = rows.getLong(rows.getColumnIndex("_id"));
        rows.close();
        assertEquals(customerRecordingId, npvr.getRecording(rowId).getCustomerRecordingId());

        // An endTime of "tonight" is not a timestamp; the transformer drops the entry and returns
        // an empty list instead of throwing.
        HttpRecordingResponse unparsable = new Gson().fromJson("{\"id\":9,\"recording\":{\"recordingType\":\"NETWORK_PVR\","
                + "\"startTime\":\"2024-05-01T20:00:00+02:00\",\"endTime\":\"tonight\"}}", HttpRecordingResponse.class);
        assertTrue(new NpvrTransformer().httpRecordingListResponseToRecordingList(new HttpRecordingResponse[]{unparsable}, 1L).isEmpty());
    }

    @Test
    public void parentalLockFollowsTheUsersAgeRating() {
        Program program = scheduleNews();
        UserController users = UserController.getInstance(context);
        User user = users.getActiveUser();
        // With age rating 12 the reloaded recording comes back parentally locked.
        user.setAgeRating(12);
        users.updateUser(user);
        npvr.loadRecordings(VERSION);
        Await.until(() -> npvr.getRecording(program).isUiParentalLocked());

        user.setAgeRating(18);
        users.updateUser(user);
        // Raising the rating to 18 and calling syncParentalLocks, without a reload, is enough to
        // unlock it.
        npvr.syncParentalLocks();
        Await.until(() -> !npvr.getRecording(program).isUiParentalLocked());
    }

    @Test
    public void deletedRecordingLeavesServerAndDatabase() {
        Program program = scheduleNews();
        npvr.deleteRecording(npvr.getRecording(program), VERSION, false);
        Await.until(() -> !deleted.isEmpty());

        assertEquals(NetworkStatus.SUCCESS, deleted.get(0));
        // The server's list for the user is empty, so the delete reached the server and not only
        // the database.
        assertTrue(server.getRecordings(StubBackend.USER).isEmpty());
        assertNull(npvr.getRecording(program));
    }

    @Test
    public void deleteThatFailsRestoresTheRecording() {
        Program program = scheduleNews();
        Recording recording = npvr.getRecording(program);
        // With the server stopped the delete request fails.
        server.stop();
        npvr.deleteRecording(recording, VERSION, true);
        // With true the recording is gone locally as soon as deleteRecording returns, before the
        // server answers.
        assertNull(npvr.getRecording(program));
        Await.until(() -> !deleted.isEmpty());

        assertEquals(NetworkStatus.UNKOWN_ERROR, deleted.get(0));
        // After the failure is reported the recording is back with the same customer recording id.
        assertEquals(recording.getCustomerRecordingId(), npvr.getRecording(program).getCustomerRecordingId());
    }

    @Test
    public void eachSchedulingErrorOfTheServerIsNamed() {
        // Pairs of channel id and station id, each rejected by the server for a different reason,
        // as the assertions below name.
        long[][] cases = {{9, 500}, {6, 600}, {5, 999}, {5, 600}, {5, 501}};
        for (int i = 0; i < cases.length; i++) {
            Channel channel = new Channel();
            channel.setChannelId(cases[i][0]);
            Program program = new Program();
            program.setStationId(String.valueOf(cases[i][1]));
            npvr.scheduleRecording(VERSION, program, channel);
            // The count is copied to an effectively final local for the lambda; waiting on each
            // answer in turn keeps the results in the order of the cases.
            int answers = i + 1;
            Await.until(() -> scheduled.size() == answers);
        }

        assertEquals("UNKOWN_ERROR CHANNEL_NOT_FOUND 9/500", scheduled.get(0));
        assertEquals("UNKOWN_ERROR CHANNEL_NOT_RECORDABLE 6/600", scheduled.get(1));
        assertEquals("UNKOWN_ERROR PROGRAM_NOT_FOUND 5/999", scheduled.get(2));
        assertEquals("UNKOWN_ERROR PROGRAM_NOT_ON_CHANNEL 5/600", scheduled.get(3));
        assertEquals("UNKOWN_ERROR PROGRAM_NOT_RECORDABLE 5/501", scheduled.get(4));
        // None of the rejected requests left a recording on the server.
        assertTrue(server.getRecordings(StubBackend.USER).isEmpty());
    }
}
