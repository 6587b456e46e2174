/*
 * Checks SettingController without a server: a fresh setting has the default values, updates reach
 * the registered listener after the main looper is idled and stop reaching it once the listener is
 * unregistered, and the subtitle and audio-track language maps come from the assets.
 */
package com.evlazo.android.fokusonlibrary.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.evlazo.android.fokusonlibrary.model.RenderingMethod;
import com.evlazo.android.fokusonlibrary.model.Setting;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SettingControllerTest {

    /**
     * The controller comes from getInstance with the Robolectric application.
     */
    private final SettingController mController = SettingController.getInstance(RuntimeEnvironment.getApplication());

    @Test
    public void settingDefaultsComeFromTheStringResources() {
        Setting setting = mController.getSetting();

        // A fresh Robolectric application has no stored setting, so it reports a first run.
        assertTrue(setting.isFirstRun());
        assertEquals("http://localhost:18080", setting.getPortalClientUrl());
        assertEquals("/portal/index.html", setting.getPortalClientSubPage());
        assertEquals("http://localhost:18080/router", setting.getRedirectRouterUrl());
        assertEquals(18080, setting.getDrmCasPort());
        // The defaults also fix the rendering method and enable network recordings in the app.
        assertEquals(RenderingMethod.HYBRID_FULL, setting.getRenderingMethod());
        assertEquals("evlazo-cast", setting.getChromecastId());
        assertTrue(setting.isNpvrEnabledInApp());
    }

    /** A stored portal URL replaces the resource only once it is flagged as modified. */
    @Test
    public void updateIsStoredAndReportedToTheListener() {
        final List<Setting> changes = new ArrayList<>();
        mController.registerSettingListener(changes::add);

        Setting setting = mController.getSetting();
        setting.setPortalClientUrl("http://other:1");
        mController.update(setting);
        // The listener is only checked after idling the main looper, so delivery is not assumed to
        // be synchronous.
        shadowOf(Looper.getMainLooper()).idle();
        // Without the modified flag the update still reports the default portal URL, not the new
        // one.
        assertEquals("http://localhost:18080", changes.get(changes.size() - 1).getPortalClientUrl());

        // With the flag set the new URL is kept, together with the MAC address set in the same
        // update.
        setting.setPortalClientUrlModified(true);
        setting.setMacAddress("aa:bb");
        mController.update(setting);
        shadowOf(Looper.getMainLooper()).idle();
        Setting reported = changes.get(changes.size() - 1);
        assertEquals("http://other:1", reported.getPortalClientUrl());
        assertEquals("aa:bb", reported.getMacAddress());
        // getSetting returns the same stored URL that the listener saw.
        assertEquals("http://other:1", mController.getSetting().getPortalClientUrl());

        mController.unRegisterSettingListener();
        // The count is taken after unregistering; a further update must add nothing to the list.
        int count = changes.size();
        mController.update(setting);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(count, changes.size());
    }

    @Test
    public void streamMappingsAreReadFromTheAssets() {
        // Three-letter codes map to two-letter ones, for example "eng" to "en" for subtitles and
        // "ger" to "de" for audio.
        assertEquals("en", mController.getStreamSubtitleMappings().get("eng"));
        assertEquals("de", mController.getStreamAudioTrackMappings().get("ger"));
    }
}
