/*
 * Runs SettingController's server-facing calls against a stub server. route stores a portal URL
 * and a router URL, asks the controller to load routing data and waits for the answer, recorded as
 * "status loaded". A successful routing answer replaces the portal URL, marks it modified and
 * clears the active user, while a failed one leaves the stored URL alone. The age-rating and
 * parental-lock-overwrite properties are first returned from the cache, then fetched and reported
 * to the listener, and afterwards returned from the cache.
 */
package com.evlazo.android.fokusonlibrary.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.evlazo.android.fokusonlibrary.access.http.NetworkStatus;
import com.evlazo.android.fokusonlibrary.model.Setting;
import com.evlazo.stubserver.StubServer;
import com.evlazo.testsupport.Await;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The parts that ask the server: request routing, age ratings, parental-lock overwrite. */
@RunWith(RobolectricTestRunner.class)
public class SettingControllerHttpTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private StubServer server;
    private SettingController settings;
    private final List<String> routing = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = StubBackend.start(context);
        settings = SettingController.getInstance(context);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void route(String portalUrl, String routerUrl) {
        Setting setting = settings.getSetting();
        setting.setPortalClientUrl(portalUrl);
        setting.setRedirectRouterUrl(routerUrl);
        // The URLs must be stored before the routing request, since the controller reads them from
        // the saved setting.
        settings.update(setting);
        // The message is dropped; only the status and the loaded flag are recorded.
        settings.loadRequestRoutingData((status, message, loaded) -> routing.add(status + " " + loaded));
        Await.until(() -> !routing.isEmpty());
    }

    @Test
    public void routingAnswerRewritesThePortalUrlAndLogsOut() {
        StubBackend.login(context, server);
        // The portal URL goes in as the loopback IP address, while the expected result uses the
        // host "localhost" with the same port, so the new value must come from the routing answer.
        route("http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + server.getPort(), server.getBaseUrl() + "/router");

        assertEquals("SUCCESS true", routing.get(0));
        Setting setting = settings.getSetting();
        assertEquals("http://localhost:" + server.getPort(), setting.getPortalClientUrl());
        assertTrue(setting.isPortalClientUrlModified());
        // An active user id of 0 shows that the successful routing answer undid the login.
        assertEquals(0L, setting.getActiveUserId());
    }

    @Test
    public void failedRoutingKeepsTheStoredPortalUrl() {
        // The router path has no handler on the stub, so the request fails.
        route(server.getBaseUrl(), server.getBaseUrl() + "/no-router");

        // Even the failed answer reports true for the loaded flag; only the status shows the
        // error.
        assertEquals("UNKOWN_ERROR true", routing.get(0));
        assertEquals(server.getBaseUrl(), settings.getSetting().getPortalClientUrl());
    }

    @Test
    public void serverPropertiesAreReportedAndCached() {
        // The age levels are given as three separate values, which come back as a list in the same
        // order.
        server.setProperty("custom.property.ageRating.ageLevels", "0", "7", "18");
        server.setProperty("customer.can.overwrite.parental.lock", "true");
        List<List<String>> ageRatings = new ArrayList<>();
        List<Boolean> overwrite = new ArrayList<>();
        settings.registerOnAgeRatingListener(new SettingController.OnServerPropertyListener() {
            @Override
            public void onSettingsAgeRatingListUpdated(List<String> list) {
                ageRatings.add(list);
            }

            @Override
            public void onSettingsCanOverwriteChannelLocks(boolean value) {
                overwrite.add(value);
            }
        });

        // The first calls return the cached values at once, an empty list and false, and start the
        // fetch.
        assertTrue(settings.loadAndGetAgeRatings().isEmpty());
        assertFalse(settings.loadCanOverwriteParentalLocks());
        // Each listener method is expected to fire twice, and the second call carries the server's
        // values.
        Await.until(() -> ageRatings.size() == 2 && overwrite.size() == 2);

        assertEquals(Arrays.asList("0", "7", "18"), ageRatings.get(1));
        assertEquals(Boolean.TRUE, overwrite.get(1));
        // Once fetched, the server's values are returned directly from the cache.
        assertEquals(Arrays.asList("0", "7", "18"), settings.loadAndGetAgeRatings());
        assertTrue(settings.loadCanOverwriteParentalLocks());
    }
}
