package com.evlazo.android.fokusonlibrary.service;

import android.content.Context;

import com.evlazo.android.fokusonlibrary.dao.SharedPreferenceDao;
import com.evlazo.android.fokusonlibrary.dao.SharedPreferenceDaoImpl;

/**
 * Thin wrapper that passes string reads and writes to a SharedPreferenceDao. Every instance opens
 * the same store, named DB_NAME_FOKUSON, so values are shared across instances.
 */
public class SharedPreferenceService {
    /**
     * The Shared Preference Database Name.
     */
    public static final String DB_NAME_FOKUSON = "SHAREDPREFERENCE_FOKUSON";

    /**
     * This is the Shared Preference Dao Impl that implements the methods to
     * access the DB.
     */
    public SharedPreferenceDao mSharedPreferenceDao;

    /**
     * Constructor that opens the shared preference database under
     * DB_NAME_FOKUSON for the given context.
     */
    public SharedPreferenceService(Context context) {
        // Each service instance creates its own DAO on that shared store name.
        mSharedPreferenceDao = new SharedPreferenceDaoImpl(context, DB_NAME_FOKUSON);
    }

    /**
     * This method returns the string for the provided key value.
     *
     * @param key
     * @param defValue
     * @return Returns the string value for the provided key.
     */
    public String getString(String key, String defValue) {
        return mSharedPreferenceDao.getString(key, defValue);
    }

    /**
     * This method puts the string into the Shared Preference
     * Database based on the provided key.
     *
     * @param key
     * @param value
     */
    public void putString(String key, String value) {
        mSharedPreferenceDao.putString(key,value);
    }
}
