package com.evlazo.android.fokusonlibrary.api;

import android.content.Context;
import android.os.Build;
import android.os.Handler;

import com.evlazo.android.fokusonlibrary.model.Setting;
import com.evlazo.android.fokusonlibrary.service.PortalWidgetService;
import com.evlazo.android.fokusonlibrary.service.SettingService;
import com.evlazo.android.fokusonlibrary.util.NetworkUtils;

/**
 * Singleton that keeps the portal widget's key-value store and a timer whose last run decides
 * whether the portal is considered stale.
 */
public class WidgetPortalController extends BaseController {
    private static final String TAG = WidgetPortalController.class.getSimpleName();
    private static final String KEY_VALUE_MAC = "MAC";
    public static final String KEY_VALUE_SYSTEM_METADATA = "KEY_VALUE_SYSTEM_METADATA";
    public static final String ORIENTATION_LANDSCAPE = "landscape";
    public static final String ORIENTATION_PORTRAIT = "portrait";
    /**
     * 5000 ms between timer runs; the invalidate delay is 600000 ms, ten minutes.
     */
    public static final int WIDGETPORTAL_CONTROLLER_UPDATE_INTERVAL = 5 * 1000;
    public static final int INVALIDATE_PORTAL_DELAY = 10 * 60 * 1000;

    private static PortalWidgetService sWidgetPortalService;
    private Handler mUpdateHandler;
    private Runnable mUpdateRunnable;
    private long mUpdateTimestampWithInterval = 0l;
    private long mLastRun = 0l;

    private static WidgetPortalController sInstance = null;

    public static WidgetPortalController getInstance(Context context){
        setContext(context);
        if(sInstance == null){
            sInstance = new WidgetPortalController();
            sWidgetPortalService = new PortalWidgetService(getContext());
        }
        return sInstance;
    }

    public String getPortalWidgetUrl(){
        return sWidgetPortalService.getPortalWidgetUrl();
    }

    public String getOfflinePortalWidgetUrl(){
        return "file:///android_asset/offline/index.html";
    }

    /**
     * This function will get the stored value belonging to the key
     * @param key - the key
     * @param defaultValue - if there is no value the default value will be used
     * @return the stored value or if not the default value if there where no value set
     */
    public String getKeyValue(String key, String defaultValue) {
        String value = sWidgetPortalService.getSharedPreferenceValue(key, defaultValue);

        /* A stored "null" string is returned as empty */
        if(value != null && value.equals("null")) {
            value = "";
        }

        return value;
    }

    /**
     * This function will set the key value and also stored it
     * @param key  - the key
     * @param value - the value to be stored as type String
     */
    public void setKeyValue(String key, String value) {
        // The MAC is also copied into Setting, where StatisticsController reads it as the device
        // reference. A null value skips that copy but is still passed on to the store.
        if(key.equals(KEY_VALUE_MAC) && value != null){
            SettingService settingService = new SettingService(getContext());
            Setting setting = settingService.getSetting();
            setting.setMacAddress(value);
            settingService.updateSetting(setting);
        }
        sWidgetPortalService.setSharedPreferenceValue(key, value);
    }

    /**
     *
     * @param key  - the key
     * @param defaultValue - if there is no value the default value will be used
     * @return the stored value or if not the default value if there where no value set
     */
    public long getKeyValue(String key, long defaultValue) {
        return sWidgetPortalService.getSharedPreferenceValue(key, defaultValue);
    }

    /**
     * This function will set the key value and also stored it
     * @param key  - the key
     * @param value - the value to be stored as type Long
     */
    public void setKeyValue(String key, long value) {
        sWidgetPortalService.setSharedPreferenceValue(key, value);
    }

    /**
     * This function will get the stored value belonging to the key
     * @param key - the key
     * @param defaultValue - if there is no value the default value will be used
     * @return the stored value or if not the default value if there where no value set
     */
    public int getKeyValue(String key, int defaultValue) {
        return sWidgetPortalService.getSharedPreferenceValue(key, defaultValue);
    }

    /**
     * This function will set the key value and also stored it
     * @param key  - the key
     * @param value - the value to be stored as type Integer
     */
    public void setKeyValue(String key, int value) {
        sWidgetPortalService.setSharedPreferenceValue(key, value);
    }

    /**
     * This function will delete all stored shared preferences
     */
    public void deleteAllKeyValues() {
        sWidgetPortalService.deleteAllSharedPreferences();
    }

    public String getMac(boolean forceDeviceMac){
        if(forceDeviceMac){
            // Reads the eth0 interface directly, ignoring any stored MAC.
            return NetworkUtils.getMACAddress("eth0");
        }
        return getKeyValue(KEY_VALUE_MAC, "");
    }

    public String getMac(){
        return this.getMac(false);
    }

    public void startWidgetPortalService() {
        if(mUpdateHandler == null) {
            mUpdateHandler = new Handler();
        }
        mUpdateHandler.removeCallbacks(mUpdateRunnable);
        mUpdateRunnable = new Runnable() {
            @Override
            public void run() {
                // The timer only records when it last ran; isWidgetPortalInvalidated compares
                // against this.
                mLastRun = System.currentTimeMillis();
                mUpdateTimestampWithInterval = System.currentTimeMillis() + WIDGETPORTAL_CONTROLLER_UPDATE_INTERVAL;
                mUpdateHandler.postDelayed(mUpdateRunnable, WIDGETPORTAL_CONTROLLER_UPDATE_INTERVAL);
            }
        };

        // Resumes the 5000 ms schedule: waits any time left from the previous run, or runs at once
        // if that time has passed.
        long timeToUpdate = mUpdateTimestampWithInterval - System.currentTimeMillis();
        if(timeToUpdate > 0) {
            mUpdateHandler.postDelayed(mUpdateRunnable, timeToUpdate);
        } else {
            mUpdateHandler.post(mUpdateRunnable);
        }
    }

    public void stopWidgetPortalService(){
        if(mUpdateHandler != null) {
            mUpdateHandler.removeCallbacks(mUpdateRunnable);
        }
    }

    /**
     * This function return the device name. If the manufacturer name is equals the start
     * of the model name, only the model name returned otherwise the manufacturer plus the model name is returned.
     * @return Device name
     */
    public String getDeviceName(){
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if(model == null || manufacturer == null){
            return "";
        }
        // Case-sensitive prefix test: manufacturer "Foo" with model "Foo 1" gives "Foo 1", with
        // model "Bar" gives "Foo Bar".
        if(model.startsWith(manufacturer)){
            return model;
        }
        else{
            return manufacturer + " " + model;
        }
    }

    public boolean isWidgetPortalInvalidated() {
        // True when no run happened in the last ten minutes; while mLastRun is 0 this is always
        // true.
        return (mLastRun + INVALIDATE_PORTAL_DELAY) < System.currentTimeMillis();
    }

    public void invalidateWidgetPortal(){
        // Zero makes isWidgetPortalInvalidated return true until the timer runs again.
        mLastRun = 0l;
    }

    public void onDestroy() {
        // The timer is stopped, and the next getInstance call builds a new controller and a new
        // PortalWidgetService.
        stopWidgetPortalService();
        sInstance = null;
    }
}
