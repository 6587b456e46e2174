/*
 * Wraps a named SharedPreferences store for app key-value data, and adds a cached device MAC
 * address and an app-wide language switch. getDeviceMacAddress first reads the address from the
 * Setting returned by SettingController. If none is stored, it asks the private overload, which
 * reads it from the Wi-Fi connection info or falls back to a random address, and then writes the
 * result back through update. changeLanguage changes the process default locale and the resource
 * configuration of the given context.
 */
package com.evlazo.android.fokusonlibrary.service;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import com.evlazo.android.fokusonlibrary.api.SettingController;
import com.evlazo.android.fokusonlibrary.dao.SharedPreferenceDao;
import com.evlazo.android.fokusonlibrary.dao.SharedPreferenceDaoImpl;
import com.evlazo.android.fokusonlibrary.model.Setting;

import java.util.Locale;
import java.util.Random;

public class ApplicationService extends BaseService {

    private static final String TAG = ApplicationService.class.getSimpleName();


    /**
     * Every put, get and delete below goes through this DAO, which is bound to the
     * SHAREDPREFERENCE_APPLICATION_STORAGE store name.
     */
    private SharedPreferenceDao mSharedPreferenceDao;

    private Context mContext;

    private static final String SHAREDPREFERENCE_APPLICATION_STORAGE = "SHAREDPREFERENCE_APPLICATION_STORAGE";

    public ApplicationService(Context context) {
        super();
        mContext = context;
        mSharedPreferenceDao = new SharedPreferenceDaoImpl(context, SHAREDPREFERENCE_APPLICATION_STORAGE);
    }

    /**
     * Get the MAC address of the device. The address is stored in the settings
     * the first time it is looked up.
     */
    @Deprecated
    public String getDeviceMacAddress() {
        Context context = mContext;

        SettingController instance = SettingController.getInstance(context);
        Setting setting = instance.getSetting();
        String macAddress = setting.getMacAddress();
        // Only a null stored value triggers a lookup, so an address saved once, random or real, is
        // returned on all later calls.
        if (macAddress == null) {
            macAddress = getDeviceMacAddress(context);
            setting.setMacAddress(macAddress);
            instance.update(setting);
        }

        return macAddress;
    }

    @Deprecated
    private String getDeviceMacAddress(final Context context) {
        String macAddress = null;

        try {
            WifiManager wifiManager= (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wifiManager.getConnectionInfo();
            macAddress = info.getMacAddress();

            // A null or empty address from the Wi-Fi info is replaced by a random one, so the
            // result is never null.
            if (macAddress == null || "".equalsIgnoreCase(macAddress)) {
                macAddress = generateRandomMacAddress();
            }

        } catch (Exception e) {
            // Fail to fetch mac address.
            Log.e(TAG, "Could not fetch mac address. Generating a random one...", e);
            // Any failure, such as a missing Wi-Fi service, also ends in a random address.
            macAddress = generateRandomMacAddress();
        }
        return macAddress;
    }

    @Deprecated
    private String generateRandomMacAddress() {

        Random rand = new Random();
        // Six random bytes, one per octet of the address.
        byte[] macAddr = new byte[6];
        rand.nextBytes(macAddr);

        // ANDing with 254 clears bit 0 of the first octet, for example 0x37 becomes 0x36.
        macAddr[0] = (byte)(macAddr[0] & (byte)254);  // clear the multicast bit to make it unicast

        StringBuilder sb = new StringBuilder(18);
        for (byte b : macAddr) {

            if (sb.length() > 0)
                sb.append(":");

            // %02x prints a negative byte as its unsigned value, so -1 gives "ff", and a full
            // address looks like "36:ff:..." with 17 characters.
            sb.append(String.format("%02x", b));
        }


        return sb.toString();
    }

    /**
     * Change the application language by updating the default locale and the
     * resource configuration.
     * @param context
     * @param lang
     */
    public void changeLanguage(Context context, String lang) {
        Locale locale = null;
        // A null or empty lang leaves locale null, so nothing is changed.
        if (lang == null || "".equals(lang)) {
            // No language given, keep the current locale.
        } else if (lang.contains("lv")) {
            // Substring checks run in this order and drop any region; for example "en_US" gives
            // Locale("en"), "de_lv" matches "lv" first, and an unlisted code such as "es" changes
            // nothing.
            locale = new Locale("lv");
        } else if (lang.contains("ru")) {
            locale = new Locale("ru");
        } else if (lang.contains("en")) {
            locale = new Locale("en");
        } else if (lang.contains("de")) {
            locale = new Locale("de");
        } else if (lang.contains("nl")) {
            locale = new Locale("nl");
        } else if (lang.contains("da")) {
            locale = new Locale("da");
        } else if (lang.contains("fr")) {
            locale = new Locale("fr");
        }
        if (locale != null) {
            // Both the JVM default locale and the context's resource configuration are updated, so
            // later resource lookups through that context use the new language.
            Locale.setDefault(locale);
            Resources resources = context.getResources();
            Configuration config = resources.getConfiguration();
            config.locale = locale;
            resources.updateConfiguration(config, resources.getDisplayMetrics());
        }
    }

    public void putString(String key, String value) {
        mSharedPreferenceDao.putString(key, value);
    }

    public void putLong(String key, long value) {
        mSharedPreferenceDao.putLong(key, value);

    }

    public String getString(String key, String defaultValue) {
        return mSharedPreferenceDao.getString(key, defaultValue);
    }

    public long getLong(String key, long defaultValue) {
        return mSharedPreferenceDao.getLong(key, defaultValue);
    }

    /**
     * Delegates the removal of stored values to the DAO of this named store.
     */
    public void deleteAllValues() {

        mSharedPreferenceDao.deleteAllSharedPreferences();
    }
}
