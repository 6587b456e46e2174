/*
 * Checks the tablet host's casting, screen, navigation, debug and analytics paths. Each test calls
 * the page bridge through js from PortalPage and reads the results back through page(), the
 * window's flags, started intents, dialogs or a recording proxy. Async calls take a request id
 * string and a JSON argument. Their answers appear as responseAsync with that id, followed by 1 on
 * success or -1 on failure. With no casting device found, the reported state stays
 * NO_DEVICES_AVAILABLE.
 */
package com.evlazo.android.activity.hybridviews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.widget.TextView;

import com.evlazo.android.activity.nativeviews.DebugSettingActivity;
import com.evlazo.android.fokusonlibrary.model.CastingConnectionState;
import com.evlazo.android.fokusonlibrary.model.CastingDevice;
import com.evlazo.android.fokusonlibrary.service.FoAnalytics;
import com.evlazo.android.fragment.WidgetPortalMultiscreenFragment;
import com.evlazo.android.service.AnalyticsImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Casting through ChromecastPlayerFragment, the screen and navigation, the debug
 * console and settings, and the analytics calls, as the page reaches them through the host.
 */
@RunWith(RobolectricTestRunner.class)
public class WidgetPortalActivityScreenTest extends PortalPage {

    @Test
    public void castingCallsAreAnsweredByTheCastingController() {
        // Six requests go out before the page text is read once; each answer is then found by its
        // id, so their order does not matter.
        js("getAvailableCastingDevices", "20", "");
        js("getCastingState", "21", "");
        js("connectToCastingDevice", "22", "{\"deviceId\":\"tv-1\",\"playOnConnect\":false}");
        // Without a deviceId the connect request is answered with -1.
        js("connectToCastingDevice", "23", "{}");
        js("disconnectFromCastingDevice", "24", "");
        js("setMetadata", "25", "{\"title\":\"News\"}");
        String page = page();
        assertTrue(page.contains("nativeTablet.responseAsync(20, 1, [])"));
        assertTrue(page.contains("nativeTablet.responseAsync(21, 1, {\"connectionState\":\"NO_DEVICES_AVAILABLE\", \"castDevice\": \"\", \"castSession\": \"\"})"));
        assertTrue(page.contains("nativeTablet.responseAsync(22, 1, {})"));
        assertTrue(page.contains("nativeTablet.responseAsync(23, -1, {})"));
        assertTrue(page.contains("nativeTablet.responseAsync(24, 1, {})"));
        assertTrue(page.contains("nativeTablet.responseAsync(25, 1, {})"));
        assertEquals(1L, js("getCastingManagerVersion"));

        // Here the portal fragment in portal_container takes the casting callback directly. An
        // empty CastingDevice is written as {} and the null session as an empty string, whereas
        // the state request above gives empty strings for both.
        WidgetPortalMultiscreenFragment portal = (WidgetPortalMultiscreenFragment) activity.getFragmentManager()
                .findFragmentById(com.evlazo.android.R.id.portal_container);
        portal.onCastStateChanged(CastingConnectionState.NO_DEVICES_AVAILABLE, new CastingDevice(), null);
        assertTrue(page().contains("[{\"connectionState\":\"NO_DEVICES_AVAILABLE\", \"castDevice\": {}, \"castSession\": \"\"}]"));
    }

    @Test
    public void immersiveModeMenusOrientationExternalUrisLicencesAndBackReachTheScreen() {
        View decor = activity.getWindow().getDecorView();
        // The sixth argument turns immersive mode on. Flags are compared through masks, since the
        // decor view may carry other flags too.
        js("setVideo", 0, 0, 320, 180, 0, true);
        assertTrue((Boolean) js("isImmersiveMode"));
        assertEquals(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION, decor.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        js("showNavigationMenu");
        // showMenu clears both the hide-navigation and fullscreen flags; hideMenu sets fullscreen
        // back.
        js("showMenu", 0);
        assertEquals(0, decor.getSystemUiVisibility() & (View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN));
        js("hideMenu", 0);
        assertEquals(View.SYSTEM_UI_FLAG_FULLSCREEN, decor.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_FULLSCREEN);
        // Leaving immersive mode clears every system UI flag.
        js("setImmersiveMode", false);
        assertFalse((Boolean) js("isImmersiveMode"));
        assertEquals(0, decor.getSystemUiVisibility());

        // When the boolean is true, the orientation is locked to the sensor variant of the JSON
        // value; false with the same value releases it to UNSPECIFIED.
        js("setOrientation", "{\"orientation\":\"landscape\"}", true);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());
        js("setOrientation", "{\"orientation\":\"portrait\"}", true);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, activity.getRequestedOrientation());
        js("setOrientation", "{\"orientation\":\"portrait\"}", false);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, activity.getRequestedOrientation());

        // The intent is an ACTION_VIEW of the URI, limited to the given package.
        js("loadExternalUri", "https://shop.example/app", "com.example.shop", "{}");
        Intent external = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, external.getAction());
        assertEquals("https://shop.example/app", external.getDataString());
        assertEquals("com.example.shop", external.getPackage());
        js("openExternalDeeplink", "26", "{\"url\":\"myapp://film/1\"}");
        assertEquals("myapp://film/1", shadowOf(activity).getNextStartedActivity().getDataString());
        // From here on, startActivity throws when no activity resolves the intent. The
        // loadExternalUri call must therefore survive a link that nothing opens, and the deeplink
        // request is answered with -1.
        shadowOf(activity.getApplication()).checkActivities(true);
        js("loadExternalUri", "nohandler://film/1", "", "{}");
        js("openExternalDeeplink", "27", "{\"url\":\"nohandler://film/1\"}");
        assertTrue(page().contains("nativeTablet.responseAsync(27, -1, {})"));

        js("showNativeLicenses");
        page();
        assertEquals(activity.getString(com.evlazo.android.R.string.native_licenses_text),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // With nativeBackEventSupport set, back is forwarded to the page's widget manager instead
        // of finishing; the page's onBackEvent(true) then finishes the activity.
        js("setWidgetPortalProperties", "{\"nativeBackEventSupport\":true}");
        activity.onBackPressed();
        assertTrue(page().contains("fokusEnv.widgetManager.fireBackEvent()"));
        assertFalse(activity.isFinishing());
        js("onBackEvent", true);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theDebugConsoleShowsThePlayersDebugTextAndDebugSettingsAskForThePassword() {
        // The console is shown before play so that the player's creation message lands in it; the
        // stream address need not serve anything for that message.
        js("showDebugConsole");
        page();
        js("play", "http://127.0.0.1:1/none.m3u8");
        page();
        TextView console = activity.findViewById(com.evlazo.fokusonlibrary.android.R.id.fragmentDebugTextView);
        assertTrue(console.getText().toString().contains(": Create new instance of player"));

        js("openDebugSettings");
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(DebugSettingActivity.class.getName(), settings.getComponent().getClassName());
        assertTrue(settings.getBooleanExtra(DebugSettingActivity.BUNDLE_KEY_REQUEST_PASSWORD, false));
    }

    @Test
    public void mediaInfoAdConsentAndSystemPropertiesReachTheAnalytics() {
        // The default analytics is swapped for a dynamic proxy. It records each method name with
        // its arguments and returns null, which suits methods that return void or an object.
        assertTrue(activity.mAnalytics instanceof AnalyticsImpl);
        List<String> calls = new ArrayList<>();
        activity.mAnalytics = (FoAnalytics) Proxy.newProxyInstance(FoAnalytics.class.getClassLoader(),
                new Class<?>[]{FoAnalytics.class}, (proxy, method, args) -> {
                    calls.add(method.getName() + Arrays.toString(args));
                    return null;
                });
        js("sendMediaInfo", "{\"channel\":\"LTV1\"}");
        js("setAdConsentStatus", "optIn");
        js("setSystemProperties", "{\"region\":\"riga\"}");
        // Pausing the host adds onActivityPause with the activity, and the recorded list keeps
        // call order.
        host.pause();
        assertEquals(Arrays.asList("onSendMediaInfo[" + activity + ", {\"channel\":\"LTV1\"}]", "onAdConsent[optIn]",
                "onWidgetPortalSetSystemProperties[{\"region\":\"riga\"}]", "onActivityPause[" + activity + "]"), calls);
    }
}
