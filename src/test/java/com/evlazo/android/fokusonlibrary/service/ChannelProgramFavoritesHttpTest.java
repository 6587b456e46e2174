/*
 * Drives ChannelService, ProgramService and FavoritesService against a StubServer that setUp
 * starts, logs the customer into, and seeds with two channels and three programs through
 * StubBackend. Each call answers through a response listener. The tests pass add as that listener,
 * so every response lands in answers in order. After each call a test waits until the list has
 * grown by one and reads the typed response by index. Error listeners fail the test. Some tests
 * then check the local database through the services' getters, and others check the state the
 * server recorded.
 */
package com.evlazo.android.fokusonlibrary.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import com.evlazo.android.fokusonlibrary.access.http.CustomErrorListener;
import com.evlazo.android.fokusonlibrary.access.model.HttpChannelLockResponse;
import com.evlazo.android.fokusonlibrary.access.model.HttpFavoriteResponse;
import com.evlazo.android.fokusonlibrary.access.model.HttpPlaybackInfoChannelResponse;
import com.evlazo.android.fokusonlibrary.api.StubBackend;
import com.evlazo.android.fokusonlibrary.model.Channel;
import com.evlazo.android.fokusonlibrary.model.Favorite;
import com.evlazo.android.fokusonlibrary.model.Program;
import com.evlazo.android.fokusonlibrary.transformer.PlaybackInfoChannelTransformer;
import com.evlazo.stubserver.StubServer;
import com.evlazo.testsupport.Await;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

/** The HTTP calls of ChannelService, ProgramService and FavoritesService, and their database writes. */
@RunWith(RobolectricTestRunner.class)
public class ChannelProgramFavoritesHttpTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private StubServer server;
    /**
     * All the response listeners share this list. Index n holds the answer to the (n+1)th call,
     * which is why each call waits for the size to grow before the next one starts.
     */
    private final List<Object> answers = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = StubBackend.start(context);
        StubBackend.login(context, server);
        StubBackend.seedEpg(server);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Matches the two-argument response listener; the request argument is dropped.
     */
    private void add(Object response, Object request) {
        answers.add(response);
    }

    @Test
    public void channelsAndTheirEpgAreStored() {
        // Fetches the channels, then each channel's EPG for 72 hours, and stores the programs
        // under their channel ids, so the getters below read from the database.
        StubBackend.loadEpg(context);

        Channel one = new ChannelService(context).getChannelFromChannelId(5);
        assertEquals("One", one.getName());
        assertEquals(50L, one.getEpgStationId());
        // Channel 6 was seeded with a parental lock, and the flag is kept in the stored channel.
        assertEquals(true, new ChannelService(context).getChannelFromChannelId(6).isParentalLock());
        // Hidden from the favourites it is still the same channel, in a set too.
        Channel hidden = new ChannelService(context).getChannelFromChannelId(5);
        hidden.setVisibleFavorite(false);
        // The set lookup passes only if equals and hashCode both ignore the visible-favourite
        // flag.
        assertTrue(new HashSet<>(Collections.singleton(one)).contains(hidden));
        Program news = new ProgramService(context).getProgram("500", 5);
        assertEquals("News", news.getTitle());
        // The minimum age of 16 from the seed is kept, and program 501 was seeded as not
        // recordable.
        assertEquals(16, news.getMinimumAge());
        assertFalse(new ProgramService(context).getProgram("501", 5).isRecordable());
        assertEquals("Sport", new ProgramService(context).getProgram("600", 6).getTitle());
    }

    @Test
    public void channelPlaybackInfoNamesTheRunningAndNextProgram() {
        StubBackend.loadEpg(context);
        Channel one = new ChannelService(context).getChannelFromChannelId(5);
        // session-1 is the session id; the server records a lease under it, which the last
        // assertion reads back.
        new ChannelService(context).getPlaybackInfo(one, StubBackend.player(), "session-1", this::add,
                error -> fail(String.valueOf(error)));
        Await.until(() -> !answers.isEmpty());

        JsonObject info = new Gson().toJsonTree(new PlaybackInfoChannelTransformer()
                .httpPlaybackInfoChannelResponseToPlaybackInfoChannel((HttpPlaybackInfoChannelResponse) answers.get(0))).getAsJsonObject();
        assertEquals(server.getBaseUrl() + "/media/channels/5/index.m3u8", info.get("streamUrl").getAsString());
        // At call time, program 500 started an hour ago and 501 starts in 48 hours, so 500 is the
        // current program and 501 the next.
        assertEquals(500L, info.get("currentProgramId").getAsLong());
        assertEquals(501L, info.get("nextProgramId").getAsLong());
        assertEquals(50L, info.get("stationId").getAsLong());
        assertEquals("channels/5", server.getLease("session-1").get("path").getAsString());
    }

    @Test
    public void channelLockIsSetAndListed() {
        // A bare Channel carrying only id 6 is enough for setChannelLock; this test loads no EPG.
        Channel two = new Channel();
        two.setChannelId(6);
        ChannelService channels = new ChannelService(context);
        channels.setChannelLock(two, true, this::add, new CustomErrorListener<>((error, channel) -> fail(String.valueOf(error)), two));
        Await.until(() -> answers.size() == 1);
        channels.loadChannelLocks(StubBackend.player().getFoPlayerVersion(), this::add, error -> fail(String.valueOf(error)));
        Await.until(() -> answers.size() == 2);

        assertEquals(Collections.singletonMap(6L, true), server.getChannelLocks(StubBackend.USER));
        // The second answer is the lock list, with one entry for the channel just locked.
        assertEquals(1, ((HttpChannelLockResponse[]) answers.get(1)).length);
    }

    @Test
    public void favouriteListIsCreatedUpdatedLoadedAndStored() {
        FavoritesService favorites = new FavoritesService();
        // The list starts with channel 5 only. Its server id comes from the create answer and is
        // used for the update.
        favorites.createFavoriteList("Mine", Arrays.asList(5L), true, 0, this::add, error -> fail(String.valueOf(error)), context);
        Await.until(() -> answers.size() == 1);
        long id = ((HttpFavoriteResponse) answers.get(0)).getId();
        // The update replaces the name and the channel order, and the order 6 then 5 is checked as
        // stored.
        favorites.updateFavoriteList(id, "Evening", Arrays.asList(6L, 5L), true, 1, this::add, error -> fail(String.valueOf(error)), context);
        Await.until(() -> answers.size() == 2);
        favorites.getFavoriteList(context, StubBackend.player().getFoPlayerVersion(), this::add, error -> fail(String.valueOf(error)));
        Await.until(() -> answers.size() == 3);
        // Writes the fetched lists into the local database, where getFavorites reads them back.
        favorites.updateElseInsertHttpFavorites((HttpFavoriteResponse[]) answers.get(2), context, null);

        Favorite stored = favorites.getFavorites(context).get(0);
        assertEquals(id, stored.getFavoriteId());
        assertEquals("Evening", stored.getName());
        assertEquals(Arrays.asList(6L, 5L), stored.getFavoriteListOrder());
        assertEquals("TV", stored.getChannelType());
    }
}
