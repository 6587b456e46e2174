/*
 * A key-value store contract for strings, longs and ints, where each getter takes a default, plus
 * one call that clears everything.
 */
package com.evlazo.android.fokusonlibrary.dao;

/**
 * Key-value store of the library.
 */
public interface SharedPreferenceDao {

    String getString(String key, String defaultValue);

    void putString(String key, String value);

    void deleteAllSharedPreferences();

    void putLong(String key, long value);

    long getLong(String key, long defaultValue);

    void putInt(String key, int value);

    int getInt(String key, int defaultValue);
}
