package com.evlazo.android.fokusonlibrary.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.evlazo.testsupport.NewProcess;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ApplicationControllerTest {

    private ApplicationController mController;

    /** The singleton keeps the preferences of the test that created it; each test starts anew, as an app does. */
    @Before
    public void setUp() throws Exception {
        NewProcess.start();
        mController = ApplicationController.getInstance(RuntimeEnvironment.getApplication());
    }

    @Test
    public void keyValuesAreStoredAndDeleted() {
        mController.putString("portal.key", "value");
        mController.putLong("portal.number", 42L);
        assertEquals("value", mController.getString("portal.key", "none"));
        assertEquals(42L, mController.getLong("portal.number", 0));

        mController.deleteAllValues();
        assertEquals("none", mController.getString("portal.key", "none"));
        assertEquals(0L, mController.getLong("portal.number", 0));
    }

    /** The boot time kept under the key tells a reboot from a second call in the same boot. */
    @Test
    public void rebootIsDetectedFromTheStoredBootTime() {
        mController.deleteAllValues();
        assertTrue(mController.hasDeviceBeenRebooted("boot"));
        assertFalse(mController.hasDeviceBeenRebooted("boot"));
        mController.putLong("boot", 5000L);
        assertTrue(mController.hasDeviceBeenRebooted("boot"));
    }
}
