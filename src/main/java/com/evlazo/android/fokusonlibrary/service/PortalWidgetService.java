/*
 * Builds the widget portal URLs from the current Setting and keeps widget key-value data in a
 * shared-preferences store named WidgetEngine. The Setting is fetched again on each URL call. The
 * preference accessors forward to the DAO by value type, and isOnline reports the device's network
 * state.
 */
package com.evlazo.android.fokusonlibrary.service;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import com.evlazo.android.fokusonlibrary.dao.SharedPreferenceDao;
import com.evlazo.android.fokusonlibrary.dao.SharedPreferenceDaoImpl;
import com.evlazo.android.fokusonlibrary.model.RenderingMethod;
import com.evlazo.android.fokusonlibrary.model.Setting;

public class PortalWidgetService extends BaseService  {

	private static final String TAG = PortalWidgetService.class.getSimpleName();

	private static final String SHAREDPREFERENCE_WIDGETENGINE = "WidgetEngine";
	
	private Context mContext;

	private SettingService mSettingService;
	private SharedPreferenceDao mSharedPreferencesWidgetPortal;
	
	public PortalWidgetService(Context context) {
		super();
		
		mContext=context;
        mSettingService = new SettingService(context);

        mSharedPreferencesWidgetPortal = new SharedPreferenceDaoImpl(mContext, SHAREDPREFERENCE_WIDGETENGINE);
	}

	public String getPortalWidgetUrl() {
		Setting setting = mSettingService.getSetting();
		String url = setting.getPortalClientUrl() + setting.getPortalClientSubPage();

		// HYBRID_FULL always keeps the reload parameter. HYBRID_FULL_APILEVEL21 keeps it only on
		// API level 21 or higher and falls into the stripping branch below that, and every other
		// rendering method strips it.
		if ((setting.getRenderingMethod() == RenderingMethod.HYBRID_FULL) || ((setting.getRenderingMethod() == RenderingMethod.HYBRID_FULL_APILEVEL21) && (Build.VERSION.SDK_INT >= 21))) {
			// Hybrid rendering keeps the url unchanged
		} else {
			// Both the "?" form and the HTML-escaped "&amp;" form are removed. For example,
			// ".../page?stb.start.stream.on.reload=false" becomes ".../page".
			url = url.replace("?stb.start.stream.on.reload=false", "");
			url = url.replace("&amp;stb.start.stream.on.reload=false", "");
		}

		return url;
	}

	public String getMinimalPortalWidgetUrl() {
		Setting setting = mSettingService.getSetting();
		// Ignores the configured sub page and the rendering method; only the base portal URL plus
		// a fixed path is used.
		String url = setting.getPortalClientUrl() + "/phones25/?device=android";

		return url;
	}


	/* 
	 * Shared preferences
	 */

	// String
	public String getSharedPreferenceValue(String parameterKey, String defaultValue) {
		// The overload is chosen by the Java type of the default or value argument, so passing 0L
		// reads a long while passing 0 reads an int.
		return mSharedPreferencesWidgetPortal.getString(parameterKey, defaultValue);
	}
	
	public void setSharedPreferenceValue(String parameterKey, String value) {
		mSharedPreferencesWidgetPortal.putString(parameterKey, value);
	}

	// Long
	public long getSharedPreferenceValue(String parameterKey, long defaultValue) {
		return mSharedPreferencesWidgetPortal.getLong(parameterKey, defaultValue);
	}
	
	public void setSharedPreferenceValue(String parameterKey, long value) {
		mSharedPreferencesWidgetPortal.putLong(parameterKey, value);
	}

	// Int
	public int getSharedPreferenceValue(String parameterKey, int defaultValue) {
		return mSharedPreferencesWidgetPortal.getInt(parameterKey, defaultValue);
	}
	
	public void setSharedPreferenceValue(String parameterKey, int value) {
		mSharedPreferencesWidgetPortal.putInt(parameterKey, value);
	}

	// Delete all
	public void deleteAllSharedPreferences() {
		mSharedPreferencesWidgetPortal.deleteAllSharedPreferences();
	}

	/* 
	 * Other
	 */

    public boolean isOnline() {
        // True only when there is an active network and it reports connected; no active network
        // gives false.
        ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        return cm != null && networkInfo != null && networkInfo.isConnected();
    }
    
}
