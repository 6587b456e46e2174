/*
 * Drives a full start of the app in one test and reports by printing instead of asserting. It
 * starts StubServer, optionally switches the environment to TV mode, and builds StartupActivity.
 * It then answers any permission request and polls the main looper until the splash starts another
 * activity. Finally it builds that activity from the captured intent and prints its fragments and
 * the URLs its WebViews loaded.
 */
package com.evlazo.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.evlazo.android.activity.nativeviews.StartupActivity;
import com.evlazo.stubserver.StubServer;
import com.evlazo.stubtv.TvNotificationsProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.Arrays;

/**
 * Starts the app under Robolectric, its host here, against the stand-in server on port 18080:
 * boots StartupActivity, grants the permission it asks for as a user would, lets the splash run
 * out and opens the portal host, printing what each screen shows. Run: mvn -B test -Dtest=StartApp
 * (a phone), or with -Dtv=true on a TV: UI mode television, the TV's notification provider stand-in
 * registered, and the set-top-box host opened.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        // Started before any activity so the app's first requests find a listener; the finally
        // block stops it even when a step throws.
        StubServer server = StubServer.start(18080);
        try {
            if (Boolean.getBoolean("tv")) {
                // Set before any activity is built, so resources and the UiModeManager already
                // report television when StartupActivity is created.
                RuntimeEnvironment.setQualifiers("+television");
                shadowOf((UiModeManager) RuntimeEnvironment.getApplication().getSystemService(Context.UI_MODE_SERVICE))
                        .setCurrentModeType(Configuration.UI_MODE_TYPE_TELEVISION);
                Robolectric.setupContentProvider(TvNotificationsProvider.class, TvNotificationsProvider.AUTHORITY);
            }
            // setup() runs create, start, resume and visible, so any permission request made at
            // start-up has already been recorded.
            StartupActivity startup = Robolectric.buildActivity(StartupActivity.class).setup().get();
            show(startup);

            // Null when the activity asked for nothing, in which case the grant step is skipped.
            ShadowActivity.PermissionsRequest request = shadowOf(startup).getLastRequestedPermission();
            if (request != null) {
                System.out.println("  asks for " + Arrays.toString(request.requestedPermissions) + ": granted");
                // Removes that intent from the started-activity queue, so the polling loop's first
                // non-null result is the activity the splash opens.
                shadowOf(startup).getNextStartedActivity(); // the permission dialog
                shadowOf(startup.getApplication()).grantPermissions(request.requestedPermissions);
                // One PERMISSION_GRANTED per requested permission, matching the array lengths that
                // onRequestPermissionsResult expects.
                int[] results = new int[request.requestedPermissions.length];
                Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
                // Delivered by hand with the original request code, as the system would do after
                // the user's choice.
                startup.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
            }

            Intent next = null;
            // Each pass advances the looper clock by 50 ms and also sleeps 50 ms of real time for
            // work on other threads, so 600 passes allow about 30 s of both before giving up.
            for (int i = 0; i < 600 && next == null; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                Thread.sleep(50);
                next = shadowOf(startup).getNextStartedActivity();
            }
            if (next == null) {
                System.out.println("  the splash never finished");
                return;
            }
            System.out.println("  splash finished, opens " + next.getComponent().getShortClassName() + " url=" + next.getStringExtra("url"));

            // The host class is read from the intent, so whichever host the splash chose (phone or
            // set-top-box) is built without naming it here.
            @SuppressWarnings("unchecked")
            Class<? extends Activity> hostClass = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
            // Passing the captured intent hands its extras, such as url, to the host.
            Activity host = Robolectric.buildActivity(hostClass, next).setup().get();
            // Runs a second of posted main-thread work, such as the first page load, before the
            // screen is printed.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            show(host);
        } finally {
            server.stop();
        }
    }

    private static void show(Activity activity) {
        System.out.println("Screen " + activity.getClass().getSimpleName() + (activity.isFinishing() ? " (finishing)" : ""));
        for (Fragment fragment : activity.getFragmentManager().getFragments()) {
            System.out.println("  fragment " + fragment.getClass().getSimpleName() + (fragment.isVisible() ? " (shown)" : ""));
        }
        showWebViews(activity.getWindow().getDecorView());
    }

    private static void showWebViews(View view) {
        // WebView is itself a ViewGroup subclass, so it must be tested first; otherwise it would
        // be walked as a group and never reported.
        if (view instanceof WebView) {
            System.out.println("  web view loads " + shadowOf((WebView) view).getLastLoadedUrl());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                showWebViews(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
