/*
 * Drives the debug settings screen through Robolectric: setUp stores a known Setting, start builds
 * the activity with or without the password step, and enterPassword types into the password
 * fragment, presses OK and drains the main looper. One test checks that only the matching password
 * swaps the password fragment for the settings fragment. The other checks that saving edited
 * fields writes them to the Setting, resets the active user, clears the widget key values and
 * finishes the activity. Results are read back through SettingController and
 * WidgetPortalController as well as through the views.
 */
package com.evlazo.android.activity.nativeviews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.evlazo.android.R;
import com.evlazo.android.fokusonlibrary.api.SettingController;
import com.evlazo.android.fokusonlibrary.api.WidgetPortalController;
import com.evlazo.android.fokusonlibrary.model.RenderingMethod;
import com.evlazo.android.fokusonlibrary.model.Setting;
import com.evlazo.testsupport.NewProcess;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DebugSettingActivityTest {

    private SettingController settingController;

    @Before
    public void setUp() throws IllegalAccessException {
        // Called before any getInstance, so every controller used in this test is fetched after
        // it.
        NewProcess.start();
        settingController = SettingController.getInstance(RuntimeEnvironment.getApplication());
        Setting setting = settingController.getSetting();
        setting.setPortalClientUrl("http://portal.test:8080");
        setting.setPortalClientUrlModified(true);
        setting.setRedirectRouterUrl("http://router.test/route");
        // A nonzero active user lets the save test see it reset to 0.
        setting.setActiveUserId(5L);
        settingController.update(setting);
    }

    private ActivityController<DebugSettingActivity> start(boolean requestPassword) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DebugSettingActivity.class)
                .putExtra(DebugSettingActivity.BUNDLE_KEY_REQUEST_PASSWORD, requestPassword);
        // setup() carries the activity through create, start and resume, so its fragments and
        // views exist when this returns.
        return Robolectric.buildActivity(DebugSettingActivity.class, intent).setup();
    }

    private static void enterPassword(DebugSettingActivity activity, String password) {
        ((EditText) activity.findViewById(R.id.debugSettingPassword)).setText(password);
        activity.findViewById(R.id.debugSettingBtnOk).performClick();
        // Idling the main looper runs whatever the click posted, the toast or the fragment change,
        // before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void passwordScreenOpensSettingsOnlyForTheRightPassword() {
        // recreate() rebuilds the activity, so the checks below also cover restoring the password
        // fragment without adding a second copy to the container.
        DebugSettingActivity activity = start(true).recreate().get();
        assertNotNull(activity.getFragmentManager().findFragmentByTag(DebugSettingActivity.FRAGMENT_DEBUGPASSWORD_TAG));
        assertEquals(1, ((ViewGroup) activity.findViewById(R.id.fragment_container)).getChildCount());

        enterPassword(activity, "guess");
        // The toast uses a custom view, so its text is read from the toast_text view rather than
        // from the toast itself.
        TextView toastText = ShadowToast.getLatestToast().getView().findViewById(R.id.toast_text);
        assertEquals("Wrong password", toastText.getText().toString());
        assertNull(activity.getFragmentManager().findFragmentByTag(DebugSettingActivity.FRAGMENT_DEBUGSETTING_TAG));

        enterPassword(activity, "debug_password_1");
        assertNull(activity.getFragmentManager().findFragmentByTag(DebugSettingActivity.FRAGMENT_DEBUGPASSWORD_TAG));
        assertNotNull(activity.getFragmentManager().findFragmentByTag(DebugSettingActivity.FRAGMENT_DEBUGSETTING_TAG));
        assertEquals("http://portal.test:8080", ((EditText) activity.findViewById(R.id.debugSettingPortalUrl)).getText().toString());
    }

    @Test
    public void savingAChangeStoresItLogsOutAndFinishes() {
        WidgetPortalController.getInstance(RuntimeEnvironment.getApplication()).setKeyValue("profile", "kids");
        DebugSettingActivity activity = start(false).get();

        EditText portalUrl = activity.findViewById(R.id.debugSettingPortalUrl);
        EditText routerUrl = activity.findViewById(R.id.debugSettingRouterUrl);
        Spinner renderingMethod = activity.findViewById(R.id.debugSettingRenderingMethod);
        assertEquals("http://portal.test:8080", portalUrl.getText().toString());
        assertEquals("http://router.test/route", routerUrl.getText().toString());
        // setUp never sets the rendering method, so HYBRID_FULL is the value the stored Setting
        // already had.
        assertEquals(RenderingMethod.HYBRID_FULL, renderingMethod.getSelectedItem());

        portalUrl.setText("http://other.test");
        routerUrl.setText("http://other.test/router");
        // Selecting by ordinal assumes the spinner lists RenderingMethod values in declaration
        // order.
        renderingMethod.setSelection(RenderingMethod.NATIVE.ordinal());
        activity.findViewById(R.id.debugSettingBtnSave).performClick();

        Setting stored = settingController.getSetting();
        assertEquals("http://other.test", stored.getPortalClientUrl());
        assertEquals("http://other.test/router", stored.getRedirectRouterUrl());
        assertEquals(RenderingMethod.NATIVE, stored.getRenderingMethod());
        // The save resets the active user from 5 to 0, and the profile key stored before the start
        // now reads back as the default.
        assertEquals(0L, stored.getActiveUserId());
        assertEquals("none", WidgetPortalController.getInstance(activity).getKeyValue("profile", "none"));
        assertTrue(activity.isFinishing());
        assertTrue(ShadowToast.getTextOfLatestToast().contains("restart"));
    }
}
