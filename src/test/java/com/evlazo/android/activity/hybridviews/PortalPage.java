package com.evlazo.android.activity.hybridviews;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.evlazo.android.R;
import com.evlazo.android.fokusonlibrary.api.WidgetPortalController;
import com.evlazo.testsupport.Bridge;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/**
 * The portal page's side of the phone/tablet host: opens WidgetPortalActivity on the portal URL, lets
 * the page report itself loaded, and calls the "Android" bridge object as the page's scripts do.
 */
abstract class PortalPage {
    String portalUrl;
    ActivityController<WidgetPortalActivity> host;
    WidgetPortalActivity activity;
    WebView webView;

    @Before
    public void openHost() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        portalUrl = WidgetPortalController.getInstance(app).getPortalWidgetUrl();
        Intent intent = new Intent(app, WidgetPortalActivity.class).putExtra(WidgetPortalActivity.EXTRA_URL, portalUrl);
        host = Robolectric.buildActivity(WidgetPortalActivity.class, intent).setup();
        activity = host.get();
        webView = (WebView) ((ViewGroup) activity.findViewById(R.id.fragment_widgetportal_container)).getChildAt(0);
        js("onPortalLoaded");
    }

    /** Calls the bridge method of this name and argument count, as the page's script does. */
    Object js(String name, Object... args) {
        return Bridge.call(webView, "Android", name, args);
    }

    /** Runs the main looper and returns every URL and script that the host loaded into the page meanwhile. */
    String page() {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        StringBuilder loaded = new StringBuilder();
        String last = shadowOf(webView).getLastLoadedUrl();
        while (!looper.isIdle()) {
            looper.runOneTask();
            String url = shadowOf(webView).getLastLoadedUrl();
            if (url != last) {
                loaded.append(url).append('\n');
                last = url;
            }
        }
        return loaded.toString();
    }
}
