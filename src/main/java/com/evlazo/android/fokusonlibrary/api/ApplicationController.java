/*
 * Tracks whether the device is online and what kind of connection it uses, keeps that state
 * cached, and tells one listener when either part changes. It also passes settings, key-value
 * storage, language changes and a reboot check through to ApplicationService and SettingService.
 * getInstance stores the context through setContext on every call. It creates the singleton and
 * the static ApplicationService only on the first call, so every later caller shares them. The
 * cached pair mCurrentOnline and mCurrentConnectionType has two writers: the ConnectivityManager
 * callback through updateNetworkState, and the isOnline and getConnectionType queries through
 * setNetworkType.
 */
package com.evlazo.android.fokusonlibrary.api;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.os.SystemClock;
import android.util.Log;

import com.evlazo.android.fokusonlibrary.model.ConnectionType;
import com.evlazo.android.fokusonlibrary.model.Setting;
import com.evlazo.android.fokusonlibrary.service.ApplicationService;
import com.evlazo.android.fokusonlibrary.service.SettingService;
import com.evlazo.fokuson.mediaplayer.FoMediaPlayerProperties;

public class ApplicationController extends BaseController {
    public static final String KEY_SYSTEM_PROPERTIES = "KEY_SYSTEM_PROPERTIES";

    /**
     * Receives the online flag and the connection type together, and only when at least one of
     * them differs from the cached pair.
     */
    public interface OnApplicationNetworkListener {
        void onApplicationServiceNetworkChange(boolean online, ConnectionType connectionType);
    }

    private static final String TAG = ApplicationController.class.getSimpleName();
    private static ApplicationController sInstance;
    private static ApplicationService sApplicationService;

    private OnApplicationNetworkListener mOnApplicationNetworkListener;
    /**
     * Starts as null, which differs from every value getType returns, so the first
     * updateNetworkState after construction always notifies.
     */
    private ConnectionType mCurrentConnectionType;
    private ConnectivityManager mConnectivityManager;
    private ConnectivityManager.NetworkCallback mNetworkCallback;
    private NetworkRequest mNetworkRequest;
    private boolean mCurrentOnline = false;

    public static ApplicationController getInstance(Context context) {
        setContext(context);

        if(sInstance==null) {
            sInstance = new ApplicationController();
            sApplicationService = new ApplicationService(getContext());
        }

        return sInstance;
    }

    /**
     * A callback registered before is unregistered first. The new callback is registered before
     * the listener is stored. Callbacks that arrive in between update the cached state but notify
     * no one.
     */
    public void registerOnApplicationNetworkListener(final OnApplicationNetworkListener onApplicationNetworkListener) {
        unRegisterOnApplicationNetworkListener();
        mConnectivityManager = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkRequest.Builder builder = new NetworkRequest.Builder();
        // No capability or transport is added to the builder, so the request keeps the builder's
        // defaults.
        mNetworkRequest = builder.build();

        // Both overrides ignore the network they are given and re-read the active network, so the
        // reported state always describes the active network rather than the one the event came
        // from.
        mNetworkCallback = new ConnectivityManager.NetworkCallback() {
            @Override
            public void onCapabilitiesChanged(Network network, NetworkCapabilities networkCapabilities) {
                updateNetworkState();
            }

            @Override
            public void onLost(Network network) {
                updateNetworkState();
            }
        };

        mConnectivityManager.registerNetworkCallback(mNetworkRequest, mNetworkCallback);

        mOnApplicationNetworkListener = onApplicationNetworkListener;
    }

    public void unRegisterOnApplicationNetworkListener() {
        if(mOnApplicationNetworkListener != null) {
            // The callback is unregistered only when a listener is stored, because the listener
            // field is the only sign checked here that a registration happened.
            mConnectivityManager.unregisterNetworkCallback(mNetworkCallback);
            mOnApplicationNetworkListener = null;
        }
    }

    @Deprecated
    public String getDeviceMacAddress() {
        Log.e(TAG,"The app uses the deprecated method getDeviceMacAddress that will be removed soon!");
        return sApplicationService.getDeviceMacAddress();
    }

    /**
     * Compares the active network with the cached pair and writes and reports only on a change.
     * Example: the cache holds (true, WIFI) and Wi-Fi drops with no other network active, so
     * activeNetwork is null and the else branch stores (false, NONE) and notifies once. A second
     * onLost that finds the same state stays silent.
     */
    private void updateNetworkState() {
        NetworkInfo activeNetwork = mConnectivityManager.getActiveNetworkInfo();
        boolean online = activeNetwork != null && activeNetwork.isConnected();

        // A network that is present but not connected still gets its type here, so a listener can
        // receive online false together with WIFI or CELLULAR rather than NONE.
        if(activeNetwork != null) {
            ConnectionType connectionType = getType(activeNetwork);

            if(online != mCurrentOnline || mCurrentConnectionType != connectionType) {
                mCurrentOnline = online;
                mCurrentConnectionType = connectionType;
                if(mOnApplicationNetworkListener != null) {
                    mOnApplicationNetworkListener.onApplicationServiceNetworkChange(mCurrentOnline, mCurrentConnectionType);
                }
            }
        } else {
            if(mCurrentOnline || mCurrentConnectionType != ConnectionType.NONE) {
                mCurrentOnline = false;
                mCurrentConnectionType = ConnectionType.NONE;
                if(mOnApplicationNetworkListener != null) {
                    mOnApplicationNetworkListener.onApplicationServiceNetworkChange(mCurrentOnline, mCurrentConnectionType);
                }
            }
        }
    }

    /**
     * Refreshes the cache synchronously without notifying the listener, so a later callback that
     * finds this same state reports nothing. Unlike updateNetworkState, it maps a present but
     * unconnected network to NONE.
     */
    private void setNetworkType() {
        NetworkInfo activeNetwork = mConnectivityManager.getActiveNetworkInfo();
        mCurrentOnline = activeNetwork != null && activeNetwork.isConnected();

        if (mCurrentOnline) {
            ConnectionType connectionType = getType(activeNetwork);
            if(mCurrentConnectionType != connectionType) {
                mCurrentConnectionType = getType(activeNetwork);
            }
        } else {
            mCurrentConnectionType = ConnectionType.NONE;
        }
    }

    /**
     * Maps the legacy ConnectivityManager type constants to ConnectionType: mobile and mobile-DUN
     * both count as CELLULAR, TYPE_DUMMY counts as UNKNOWN, and a null argument gives NONE.
     */
    private ConnectionType getType(NetworkInfo activeNetworkInfo) {
        if (activeNetworkInfo != null) {
            switch (activeNetworkInfo.getType()) {
                case ConnectivityManager.TYPE_WIFI:
                    return ConnectionType.WIFI;
                case ConnectivityManager.TYPE_MOBILE:
                case ConnectivityManager.TYPE_MOBILE_DUN:
                    return ConnectionType.CELLULAR;
                case ConnectivityManager.TYPE_ETHERNET:
                    return ConnectionType.ETHERNET;
                case ConnectivityManager.TYPE_DUMMY:
                    return ConnectionType.UNKNOWN;
            }
            return ConnectionType.WIFI;
        }
        return ConnectionType.NONE;
    }

    /**
     * Each query re-reads the active network first, so the answer is current even when no listener
     * is registered.
     */
    public boolean isOnline() {
        setNetworkType();
        return mCurrentOnline;
    }
    public ConnectionType getConnectionType() {
        setNetworkType();
        return mCurrentConnectionType;
    }

    /**
     * Reads the stored Setting afresh on each call and copies its DRM CAS, decoder and Chromecast
     * fields into a new object, so the next call picks up any change to the settings.
     */
    public FoMediaPlayerProperties getFoMediaPlayerProperties() {
        SettingService service = new SettingService(getContext());
        Setting setting = service.getSetting();

        FoMediaPlayerProperties properties = new FoMediaPlayerProperties();
        properties.setDrmCasId(setting.getDrmCasId());
        properties.setDrmCasPort(setting.getDrmCasPort());
        properties.setDrmCasUrl(setting.getDrmCasUrl());
        properties.setFoMediaPlayerVideoDecoder(setting.getFoMediaPlayerVideoDecoder());
        properties.setFoMediaPlayerAudioDecoder(setting.getFoMediaPlayerAudioDecoder());
        properties.setChromecastApplicationId(setting.getChromecastId());

        return properties;
    }

    /**
     * Persists the language first and then applies it through ApplicationService with the caller's
     * context; the stored value goes through getContext, not through the argument.
     */
    public void setPreferredNativeUILanguage(Context context, String language) {
        SettingService  service = new SettingService(getContext());
        Setting setting = service.getSetting();
        setting.setNativeUIlangauage(language);
        service.updateSetting(setting);

        changePreferredNativeUILanguage(context,language);
    }
    public String getPreferredNativeUILanguage() {
        SettingService  service = new SettingService(getContext());
        Setting setting = service.getSetting();
        return setting.getNativeUIlangauage();
    }
    public void changePreferredNativeUILanguage(Context context, String language) {
        sApplicationService.changeLanguage(context, language);
    }

    public String getString(String key, String def) {
        return sApplicationService.getString(key, def);
    }

    public long getLong(String key, long def) {
        return sApplicationService.getLong(key, def);
    }

    public void putString(String key, String value) {
        sApplicationService.putString(key, value);
    }

    public void putLong(String key, long value) {
        sApplicationService.putLong(key, value);
    }

    public void deleteAllValues() {
        sApplicationService.deleteAllValues();
    }

    /**
     * Tests FLAG_SYSTEM on the caller's own package; a failed lookup is logged and treated as
     * false.
     */
    public boolean isInstalledAsPrivilegedSystemApp(Context context) {
        ApplicationInfo applicationInfo = null;

        try {
            applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), 0);

            return (applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
        } catch (PackageManager.NameNotFoundException nfe) {
            Log.e(TAG, "Name not found exception ", nfe);
        }

        return false;
    }

    /**
     * Derives the boot instant as wall-clock time minus the time elapsed since boot, stores it
     * under key, and compares it with the value the previous call stored. Example: the first call
     * reads the default 0, so the difference equals the whole boot timestamp and the result is
     * true. A later call in the same boot gets an instant within a few milliseconds of the stored
     * one and returns false. A wall-clock change of more than 2000 ms in either direction also
     * shifts the derived instant and counts as a reboot.
     */
    public boolean hasDeviceBeenRebooted(String key) {
        long preBootTime = getLong(key, 0);
        long nowBootTime = System.currentTimeMillis() - SystemClock.elapsedRealtime();
        // The new value is stored before the comparison, so each call compares only with the call
        // before it.
        putLong(key, nowBootTime);

        long bootTimeDiff = nowBootTime - preBootTime;

        //2 seconds difference in readings
        if (bootTimeDiff > 2000 || bootTimeDiff < -2000) {
            Log.d(TAG, "Reboot: " + key + ": Device has been rebooted");
        }

        return (bootTimeDiff > 2000 || bootTimeDiff < -2000);
    }
}
