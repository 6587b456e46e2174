package com.evlazo.android.fokusonlibrary.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import android.content.Context;
import android.provider.Settings;

import com.evlazo.android.fokusonlibrary.access.http.CustomErrorListener;
import com.evlazo.android.fokusonlibrary.access.http.NetworkStatus;
import com.evlazo.android.fokusonlibrary.access.model.HttpChannelResponse;
import com.evlazo.android.fokusonlibrary.access.model.HttpStationResponse;
import com.evlazo.android.fokusonlibrary.model.Channel;
import com.evlazo.android.fokusonlibrary.model.Program;
import com.evlazo.android.fokusonlibrary.model.Setting;
import com.evlazo.android.fokusonlibrary.model.User;
import com.evlazo.android.fokusonlibrary.service.ChannelService;
import com.evlazo.android.fokusonlibrary.service.ProgramService;
import com.evlazo.android.fokusonlibrary.service.SettingService;
import com.evlazo.android.fokusonlibrary.transformer.ChannelTransformer;
import com.evlazo.android.fokusonlibrary.transformer.ProgramTransformer;
import com.evlazo.fokuson.mediaplayer.FoMediaPlayer;
import com.evlazo.fokuson.mediaplayer.fragment.FoMediaPlayerFragment;
import com.evlazo.stubserver.StubServer;
import com.evlazo.testsupport.Await;
import com.evlazo.testsupport.NewProcess;

import org.robolectric.RuntimeEnvironment;

/**
 * Test helper for the jobs that talk to the backend: a fresh stand-in server with the app pointed
 * at it, the customer logged in, and the channels and EPG loaded into the database.
 */
public final class StubBackend {

    public static final String USER = "anna";
    private static final String PASSWORD = "secret";
    public static final String SERIAL = "a1b2c3d4e5f60718";
    private static final long HOUR = 3600000L;

    private StubBackend() {
    }

    /** The player of the app; unattached it still gives its version and DRM id. */
    public static FoMediaPlayer player() {
        return new FoMediaPlayerFragment();
    }

    /**
     * Clears the controller singletons of an earlier test (they hold its context), starts the
     * server and stores its URLs in the Setting.
     */
    public static StubServer start(Context context) throws IllegalAccessException {
        NewProcess.start();
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, SERIAL);
        // The start asks for it; the player's DRM id needs it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        StubServer server = StubServer.start(0);
        SettingController controller = SettingController.getInstance(context);
        Setting setting = controller.getSetting();
        setting.setPortalClientUrl(server.getBaseUrl());
        setting.setPortalClientUrlModified(true);
        setting.setRedirectRouterUrl(server.getBaseUrl() + "/router");
        controller.update(setting);
        return server;
    }

    /** Adds the customer (two devices allowed) and logs in through UserController. */
    public static User login(Context context, StubServer server) {
        server.addCustomer(USER, PASSWORD, 2);
        final NetworkStatus[] status = new NetworkStatus[1];
        UserController users = UserController.getInstance(context);
        users.registerUserLoginListener((s, user) -> status[0] = s);
        users.login(USER, PASSWORD, true, player());
        Await.until(() -> status[0] != null);
        users.unRegisterUserLoginListener();
        assertEquals(NetworkStatus.SUCCESS, status[0]);
        return users.getActiveUser();
    }

    /**
     * Channel 5 (station 50, recordable) with program 500 running (minimum age 16) and 501 next (not
     * recordable); channel 6 (station 60, not recordable, parental lock) with program 600.
     */
    public static void seedEpg(StubServer server) {
        long now = System.currentTimeMillis();
        server.addChannel(5, "One", 50, true, false);
        server.addChannel(6, "Two", 60, false, true);
        server.addProgram(50, 500, "News", now - HOUR, now + 48 * HOUR, true, 16);
        server.addProgram(50, 501, "Late film", now + 48 * HOUR, now + 50 * HOUR, false, 0);
        server.addProgram(60, 600, "Sport", now - HOUR, now + 48 * HOUR, true, 0);
    }

    /** Loads the channels and the next three days of EPG through the services into the database. */
    public static void loadEpg(Context context) {
        final HttpChannelResponse[][] channels = new HttpChannelResponse[1][];
        ChannelService channelService = new ChannelService(context);
        channelService.loadChannels(player().getFoPlayerVersion(), (response, request) -> channels[0] = response,
                error -> fail(String.valueOf(error)));
        Await.until(() -> channels[0] != null);
        ProgramService programService = new ProgramService(context);
        long now = System.currentTimeMillis();
        for (Channel channel : new ChannelTransformer(context, new SettingService(context).getSetting())
                .httpChannelListResponseToChannelList(channels[0], now, programService.getHoursFromUnixTimestamp())) {
            channelService.insertChannel(channel);
            final HttpStationResponse[][] epg = new HttpStationResponse[1][];
            programService.loadChannelListPrograms(channel, (response, request) -> epg[0] = response,
                    new CustomErrorListener<>((error, c) -> fail(String.valueOf(error)), channel),
                    programService.getHoursFromUnixTimestamp() - 2, now, 72, 100);
            Await.until(() -> epg[0] != null);
            for (Program program : new ProgramTransformer().httpStationResponseListToProgramList(epg[0], now)) {
                program.setChannelId(channel.getChannelId());
                programService.insertProgram(program);
            }
        }
    }
}
