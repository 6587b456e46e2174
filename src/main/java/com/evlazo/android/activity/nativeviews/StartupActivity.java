/*
 * Supplies the two hooks of the shared startup flow: the UI language to apply at startup and the
 * runtime permissions to request.
 */
package com.evlazo.android.activity.nativeviews;

import android.Manifest;

import com.evlazo.android.activity.hybridviews.AbstractStartupActivity;

/**
 * Activity showing the startup screen.
 *
 */
public class StartupActivity extends AbstractStartupActivity {

    @Override
    protected void overrideLocaleOnStartup() {
        String preferredLanguage = mApplicationController.getPreferredNativeUILanguage();
        // A null or empty stored preference falls back to the fixed code "lv"; otherwise the
        // stored language is applied again.
        if (preferredLanguage != null && !preferredLanguage.equals("")) {
           mApplicationController.changePreferredNativeUILanguage(this, preferredLanguage);
        } else {
            mApplicationController.changePreferredNativeUILanguage(this, "lv");
        }
    }

    @Override
    protected String[] getRequiredPermissions() {
        // The phone-state permission is the only one requested.
        return new String[]{
                Manifest.permission.READ_PHONE_STATE
        };
    }
}
