/*
 * Runs StartupActivity against a local StubServer that answers the routing request, and checks
 * which portal host it opens. setUp points the stored router URL at the server, and each test sets
 * the permission and UI mode before building the activity. splashRunsOut then waits until the
 * portal widget URL comes from the server and steps the main looper's clock to the exact
 * millisecond the splash may end. One test grants the phone-state permission and stores a
 * language; the other is a television device that refuses the permission and must still open its
 * host.
 */
package com.evlazo.android.activity.nativeviews;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Fragment;
import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Looper;

import com.evlazo.android.activity.hybridviews.AbstractStartupActivity;
import com.evlazo.android.activity.hybridviews.WidgetPortalActivity;
import com.evlazo.android.activity.hybridviews.WidgetPortalStbActivity;
import com.evlazo.android.fokusonlibrary.api.SettingController;
import com.evlazo.android.fokusonlibrary.api.WidgetPortalController;
import com.evlazo.android.fokusonlibrary.model.Setting;
import com.evlazo.android.fragment.BaseSplashFragment;
import com.evlazo.android.fragment.SplashFragment;
import com.evlazo.stubserver.StubServer;
import com.evlazo.testsupport.Await;
import com.evlazo.testsupport.NewProcess;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystem;

import java.time.Duration;

// The splash reads System.currentTimeMillis; instrumenting its package puts that on the looper's clock.
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.evlazo.android.fragment")
public class StartupActivityTest {

    /**
     * Shared by the grant in one test and the comparison with the recorded request in the other.
     */
    private static final String[] PHONE_STATE = {Manifest.permission.READ_PHONE_STATE};

    private Application app;
    private StubServer server;

    @Before
    public void setUp() throws IllegalAccessException {
        NewProcess.start();
        app = RuntimeEnvironment.getApplication();
        server = StubServer.start(0);
        SettingController settingController = SettingController.getInstance(app);
        Setting setting = settingController.getSetting();
        // Routing requests go to the stub server, which is how splashRunsOut can tell the answer
        // arrived: the portal widget URL then begins with the server's base URL.
        setting.setRedirectRouterUrl(server.getBaseUrl() + "/router");
        settingController.update(setting);
    }

    @After
    public void tearDown() {
        // setUp starts a new server for each test, so each one is stopped here.
        server.stop();
    }

    private static String language(Context context) {
        // Reads the language of the context's current configuration, where an applied UI language
        // shows.
        return context.getResources().getConfiguration().locale.getLanguage();
    }

    /** Waits for the routing answer, then checks that the splash stays its full time before the host opens. */
    private Intent splashRunsOut(StartupActivity activity) {
        Fragment splash = activity.getFragmentManager().findFragmentByTag(AbstractStartupActivity.FRAGMENT_SPLASH_TAG);
        assertTrue(splash instanceof SplashFragment && splash.isVisible());
        Await.until(() -> WidgetPortalController.getInstance(app).getPortalWidgetUrl().startsWith(server.getBaseUrl()));

        // How long the splash has been up on the looper's clock, measured from its creation time;
        // the remaining wait is the minimum delay minus this.
        long shownFor = ShadowSystem.currentTimeMillis() - ((SplashFragment) splash).mOnCreateStartTime;
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // Idling one millisecond short of the minimum must start nothing; e.g. with a 2000 ms
        // minimum and 300 ms already shown, 1699 ms pass with no start, and the next millisecond
        // starts the host.
        looper.idleFor(Duration.ofMillis(BaseSplashFragment.MINIMUM_SPLASH_DELAY - shownFor - 1));
        assertNull(shadowOf(activity).getNextStartedActivity());
        looper.idleFor(Duration.ofMillis(1));
        Intent next = shadowOf(activity).getNextStartedActivity();
        // The host receives the routed portal URL as its url extra.
        assertEquals(WidgetPortalController.getInstance(app).getPortalWidgetUrl(), next.getStringExtra("url"));
        assertTrue(activity.isFinishing());
        return next;
    }

    @Test
    public void grantedPermissionAppliesStoredLanguageRoutesAndOpensPhoneHost() {
        shadowOf(app).grantPermissions(PHONE_STATE);
        Setting setting = SettingController.getInstance(app).getSetting();
        setting.setNativeUIlangauage("ru");
        SettingController.getInstance(app).update(setting);

        StartupActivity activity = Robolectric.buildActivity(StartupActivity.class).setup().get();

        assertEquals("ru", language(activity));
        // With the permission granted beforehand, no request is made.
        assertNull(shadowOf(activity).getLastRequestedPermission());
        Intent next = splashRunsOut(activity);
        assertEquals(WidgetPortalActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void refusedPermissionStillStartsAndOpensTvHost() {
        shadowOf((UiModeManager) app.getSystemService(Context.UI_MODE_SERVICE))
                .setCurrentModeType(Configuration.UI_MODE_TYPE_TELEVISION);

        StartupActivity activity = Robolectric.buildActivity(StartupActivity.class).setup().get();

        // No language is stored in this test, so lv is the language that applies when none is set.
        assertEquals("lv", language(activity));
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(PHONE_STATE, request.requestedPermissions);
        // Robolectric records the permission request as a started activity intent.
        assertTrue(shadowOf(activity).getNextStartedActivity().getAction().endsWith("REQUEST_PERMISSIONS"));
        // Nothing starts while the user decides.
        shadowOf(Looper.getMainLooper()).idle();
        // Routing has not run while the request is pending.
        assertFalse(WidgetPortalController.getInstance(app).getPortalWidgetUrl().startsWith(server.getBaseUrl()));

        // A denial still lets startup go on, and the television UI mode set at the top selects the
        // set-top host.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        Intent next = splashRunsOut(activity);
        assertEquals(WidgetPortalStbActivity.class.getName(), next.getComponent().getClassName());
    }
}
