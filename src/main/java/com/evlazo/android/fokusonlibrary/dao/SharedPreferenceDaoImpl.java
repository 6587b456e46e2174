/*
 * Wraps one named private SharedPreferences file for string, long and int values. Reads go
 * straight to the file, and writes go through a single editor that the constructor creates and
 * every put reuses. Writes are applied asynchronously, except for the access key.
 */
package com.evlazo.android.fokusonlibrary.dao;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;

public class SharedPreferenceDaoImpl implements SharedPreferenceDao {

	private Context mContext;
	private String mName;
	private SharedPreferences mPreferences;
	private SharedPreferences.Editor mPreferencesEdit;

	private final static String KEY_ACCESS_KEY = "ACCESS_KEY";

	public SharedPreferenceDaoImpl(Context context, String name) {
		mContext = context;
		mName = name;
		// A null or empty name is rejected with a RuntimeException before any file is opened.
		if (mName == null || mName.equals("")) {
			throw new RuntimeException("Missing the name of the database");
		}
		mPreferences = context.getSharedPreferences(mName, Context.MODE_PRIVATE);
		mPreferencesEdit = mPreferences.edit();
	}

	@Override
	public String getString(String key, String defaultValue) {
		return mPreferences.getString(key, defaultValue);
	}

	@Override
	public void putString(String key, String value) {
		mPreferencesEdit.putString(key, value);
		// The match ignores case, so "access_key" also takes this path. The no-argument Handler
		// binds to the calling thread's Looper, so the caller needs a thread that has one, and the
		// commit runs later on that thread.
		if (KEY_ACCESS_KEY.equalsIgnoreCase(key)) {
			new Handler().post(mPreferencesEdit::commit);
		} else {
			mPreferencesEdit.apply();
		}
	}

	@Override
	public void deleteAllSharedPreferences() {
		if (mName != null) {
			// Clears through a fresh editor with a synchronous commit, so every key in the file is
			// gone once this returns.
			mContext.getSharedPreferences(mName, Context.MODE_PRIVATE).edit().clear().commit();
		}
	}

	@Override
	public void putLong(String key, long value) {
		mPreferencesEdit.putLong(key, value);
		mPreferencesEdit.apply();
	}

	@Override
	public long getLong(String key, long defaultValue) {
		return mPreferences.getLong(key, defaultValue);
	}

	@Override
	public void putInt(String key, int value) {
		mPreferencesEdit.putInt(key, value);
		mPreferencesEdit.apply();
	}

	@Override
	public int getInt(String key, int defaultValue) {
		return mPreferences.getInt(key, defaultValue);
	}


}
