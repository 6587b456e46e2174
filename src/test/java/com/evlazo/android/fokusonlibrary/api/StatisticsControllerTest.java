/*
 * Follows StatisticsController through activation and sending against a stub server. The first
 * recorded event is judged against the stored property, which starts inactive, and triggers a
 * fetch of the server's property. Once it is active, a streaming event of 10000 ms is dropped
 * while a login event is kept, flushEvents sends what was stored and empties the store, and a
 * streaming event of 10001 ms is sent by the timer that startStatisticsService starts.
 */
package com.evlazo.android.fokusonlibrary.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.evlazo.android.fokusonlibrary.model.StatisticEvent;
import com.evlazo.android.fokusonlibrary.model.User;
import com.evlazo.android.fokusonlibrary.service.StatisticsService;
import com.evlazo.stubserver.StubServer;
import com.evlazo.testsupport.Await;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** Statistics properties from the server, events recorded, sent by flush and by the timer. */
@RunWith(RobolectricTestRunner.class)
public class StatisticsControllerTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = StubBackend.start(context);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void eventsAreRecordedOnceActivatedAndSent() {
        User user = StubBackend.login(context, server);
        // "PHONE" is the device type that later arrives in the event's master data as devType.
        StatisticsController statistics = StatisticsController.getInstance(context, StubBackend.player(), "PHONE");
        StatisticsService store = new StatisticsService(context);

        // The first event is judged by the stored (default, off) property and fetches the server's.
        statistics.recordEvent(statistics.getLoginEvent());
        // The fetched property arrives asynchronously; its URL and its interval of 60000 ms come
        // from the server.
        Await.until(() -> store.getStatisticProperty().isActivated());
        assertEquals(server.getBaseUrl() + "/statistics", store.getStatisticProperty().getUrl());
        assertEquals(60000L, store.getStatisticProperty().getMillis());
        // The first login event was not stored, since the property was off when it was judged.
        assertTrue(store.getStatisticEvents(context, 10).isEmpty());

        StatisticEvent shortView = statistics.getStreamingEvent();
        shortView.setDuration(10000);
        statistics.recordEvent(shortView);
        statistics.recordEvent(statistics.getLoginEvent());
        // Only one of the two events is stored: the sent event below is a login, so the 10000 ms
        // streaming event was dropped.
        assertEquals(1, store.getStatisticEvents(context, 10).size());
        statistics.flushEvents();
        Await.until(() -> server.getStatisticsEvents().size() == 1);

        JsonObject event = server.getStatisticsEvents().get(0);
        assertEquals("AndroidLogin", event.get("type").getAsString());
        // The sent event carries the logged-in user's customer number as cusRef.
        assertEquals(user.getCustomerNumber(), event.getAsJsonObject("masterData").get("cusRef").getAsString());
        assertEquals("PHONE", event.getAsJsonObject("masterData").get("devType").getAsString());
        // A successful send removes the event from the store.
        assertTrue(store.getStatisticEvents(context, 10).isEmpty());

        StatisticEvent longView = statistics.getStreamingEvent();
        longView.setDuration(10001);
        // Spaces, an ampersand and a hash in the name must arrive unchanged in the sent JSON.
        longView.setName("News & Weather #1");
        statistics.recordEvent(longView);
        statistics.startStatisticsService();
        // There is no flush here, so the event reaches the server only through the started
        // service.
        Await.until(() -> server.getStatisticsEvents().size() == 2);
        // Stopped once the event arrives, so the timer does not outlive the test.
        statistics.stopStatisticsService();
        List<JsonObject> events = server.getStatisticsEvents();
        assertEquals("LiveUsage", events.get(1).get("type").getAsString());
        // 10001 ms is kept while 10000 ms was not, so a streaming event is sent only if its
        // duration exceeds 10000 ms.
        assertEquals(10001L, events.get(1).get("duration").getAsLong());
        assertEquals("News & Weather #1", events.get(1).get("name").getAsString());
    }
}
