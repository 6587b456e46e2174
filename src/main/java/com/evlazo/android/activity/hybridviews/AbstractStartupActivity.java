package com.evlazo.android.activity.hybridviews;

import android.app.Activity;
import android.app.Fragment;
import android.app.UiModeManager;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

import com.evlazo.android.fokusonlibrary.access.http.NetworkStatus;
import com.evlazo.android.fokusonlibrary.api.ApplicationController;
import com.evlazo.android.fokusonlibrary.api.SettingController;
import com.evlazo.android.fokusonlibrary.api.WidgetPortalController;
import com.evlazo.android.fokusonlibrary.model.PermissionType;
import com.evlazo.android.fokusonlibrary.service.PermissionManager;
import com.evlazo.android.fragment.BaseSplashFragment;
import com.evlazo.android.service.OnSplashFragmentCallback;
import com.evlazo.android.service.SplashInterface;

/**
 * Start of the app: applies the UI language, shows the splash, asks for the required permissions,
 * runs the request routing and then opens the portal host (the set-top-box host on a TV, the
 * phone/tablet host otherwise) with the portal URL.
 */
public abstract class AbstractStartupActivity extends Activity implements OnSplashFragmentCallback,
        SettingController.OnSettingRequestServiceCallback {

    private static final String TAG = AbstractStartupActivity.class.getSimpleName();

    public static final String FRAGMENT_SPLASH_TAG = "FRAGMENT_SPLASH_TAG";
    private static final int REQUEST_CODE_PERMISSIONS = 1;

    protected ApplicationController mApplicationController;
    private final PermissionManager mPermissionManager = new PermissionManager();
    private SplashInterface mSplash;

    /**
     * Applies the UI language before any view is inflated.
     */
    abstract protected void overrideLocaleOnStartup();

    /**
     * Permissions asked for before the start-up work runs.
     */
    abstract protected String[] getRequiredPermissions();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mApplicationController = ApplicationController.getInstance(this);
        overrideLocaleOnStartup();

        Fragment splash = getFragmentManager().findFragmentByTag(FRAGMENT_SPLASH_TAG);
        if (splash == null) {
            splash = BaseSplashFragment.newInstance(BaseSplashFragment.MINIMUM_SPLASH_DELAY);
            getFragmentManager().beginTransaction().add(android.R.id.content, splash, FRAGMENT_SPLASH_TAG).commit();
        }
        mSplash = (SplashInterface) splash;
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        // The splash view exists by now, so finishSplash is not lost.
        super.onPostCreate(savedInstanceState);
        String[] permissions = getRequiredPermissions();
        if (mPermissionManager.checkPermission(this, permissions) == PermissionType.GRANTED) {
            startUp();
        } else {
            mPermissionManager.requestPermission(this, permissions, REQUEST_CODE_PERMISSIONS);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_CODE_PERMISSIONS) {
            // The app starts either way; a refused permission only disables what needs it.
            Log.d(TAG, "Permissions granted: " + mPermissionManager.validatePermission(grantResults, permissions));
            startUp();
        }
    }

    private void startUp() {
        SettingController.getInstance(this).loadRequestRoutingData(this);
    }

    @Override
    public void onSettingRequestServiceResponse(NetworkStatus networkStatus, String errorMessage, boolean portalClientUrlLoaded) {
        // Without a routing answer the stored or default portal URL is used.
        Log.d(TAG, "Request routing: " + networkStatus + " " + errorMessage + " " + portalClientUrlLoaded);
        mSplash.finishSplash();
    }

    @Override
    public void onSplashFinished() {
        UiModeManager uiModeManager = (UiModeManager) getSystemService(UI_MODE_SERVICE);
        boolean television = uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION;
        Intent intent = new Intent(this, television ? WidgetPortalStbActivity.class : WidgetPortalActivity.class);
        intent.putExtra(WidgetPortalActivity.EXTRA_URL, WidgetPortalController.getInstance(this).getPortalWidgetUrl());
        startActivity(intent);
        finish();
    }
}
