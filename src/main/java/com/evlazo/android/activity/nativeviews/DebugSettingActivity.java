/*
 * Hosts the debug settings screen in one fragment container, with an optional password step in
 * front of it. The launching intent's boolean extra decides whether the password fragment or the
 * settings fragment is added first. When the password fragment reports back, it is removed and the
 * settings fragment is added in its place. Saving from the settings fragment stores the setting
 * through the shared setting controller, logs the user out and closes the activity.
 */
package com.evlazo.android.activity.nativeviews;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.widget.Toast;

import com.evlazo.android.R;
import com.evlazo.android.fokusonlibrary.api.SettingController;
import com.evlazo.android.fokusonlibrary.api.UserController;
import com.evlazo.android.fokusonlibrary.model.Setting;
import com.evlazo.android.fragment.DebugPasswordFragment;
import com.evlazo.android.fragment.DebugSettingFragment;

/**
 * Activity responsible for displaying the debug settings
 *
 */
public class DebugSettingActivity extends Activity implements DebugSettingFragment.OnDebugSettingFragmentListener, DebugPasswordFragment.OnDebugPasswordFragmentListener {

    private static final String TAG = "DebugSettingActivity";

    /**
     * Fixed tags let each fragment be found again by the fragment manager, including after the
     * activity is recreated.
     */
    public static final String FRAGMENT_DEBUGSETTING_TAG = "FRAGMENT_DEBUGSETTINGS_TAG";
    public static final String FRAGMENT_DEBUGPASSWORD_TAG = "FRAGMENT_DEBUGPASSWORD_TAG";

    /**
     * Intent extra key; when the extra is absent it reads as false, so the settings fragment is
     * shown directly with no password step.
     */
    public static final String BUNDLE_KEY_REQUEST_PASSWORD = "BUNDLE_KEY_REQUEST_PASSWORD";

    private SettingController mSettingController;
    private UserController mUserController;
    /**
     * Assigned only when this instance creates the fragment; after recreation both references stay
     * null because onCreate returns early.
     */
    private DebugSettingFragment mDebugSettingFragment;
    private DebugPasswordFragment mDebugPasswordFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_debug_settings);

        // Fetched before the early return, so the callbacks below also work in a recreated
        // activity.
        mSettingController = SettingController.getInstance(this);
        mUserController = UserController.getInstance(this);

        // A recreated activity keeps the fragment restored from its saved state.
        if (savedInstanceState != null) {
            return;
        }

        if(getIntent().getBooleanExtra(BUNDLE_KEY_REQUEST_PASSWORD, false)){
            mDebugPasswordFragment = DebugPasswordFragment.newInstance();
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.add(R.id.fragment_container, mDebugPasswordFragment, FRAGMENT_DEBUGPASSWORD_TAG);
            transaction.commit();
        } else {
            // The fragment is seeded with the currently stored setting, so editing starts from the
            // saved values.
            mDebugSettingFragment = DebugSettingFragment.newInstance(mSettingController.getSetting());
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.add(R.id.fragment_container, mDebugSettingFragment, FRAGMENT_DEBUGSETTING_TAG);
            transaction.commit();
        }

    }

    @Override
    public void onUpdateDebugSetting(Setting setting) {
        // Stores the setting first, then logs out and closes the screen; the toast asks for a full
        // restart to apply the change.
        mSettingController.update(setting);
        mUserController.logout();
        finish();
        Toast.makeText(this, "Please restart the app completely for changes to take effect (force quit or restart)", Toast.LENGTH_LONG).show();
    }

    @Override
    public void onDebugPasswordEntered(boolean openDebugView) {
        // Will always open debug view
        Fragment frag;
        // Looked up by tag rather than through mDebugPasswordFragment, which is null if the
        // activity was recreated.
        if((frag = getFragmentManager().findFragmentByTag(FRAGMENT_DEBUGPASSWORD_TAG)) != null){
            // Unlike the plain commit below, this removal is allowed even after the activity's
            // state has been saved.
            getFragmentManager().beginTransaction().remove(frag).commitAllowingStateLoss();
        }
        mDebugSettingFragment = DebugSettingFragment.newInstance(mSettingController.getSetting());
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.add(R.id.fragment_container, mDebugSettingFragment, FRAGMENT_DEBUGSETTING_TAG);
        transaction.commit();

    }


}
