/*
 * Key-value properties live in a content provider table with property_key, property_value and
 * sort_order columns; one key can hold several rows that form an ordered list. The typed insert
 * methods turn values into strings and replace all existing rows for the key. The typed get
 * methods read the string and parse it, falling back to the caller's default. The two sync methods
 * fetch property sets from the portal server with a Volley GsonRequest sent for the active user.
 * They then store selected values locally and report to a listener kept in a field.
 */
package com.evlazo.android.fokusonlibrary.service;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.evlazo.android.fokusonlibrary.access.http.GsonRequest;
import com.evlazo.android.fokusonlibrary.access.http.VolleyQueueSingleton;
import com.evlazo.android.fokusonlibrary.access.model.ContentProviderContractProperties;
import com.evlazo.android.fokusonlibrary.access.model.HttpPropertyCustomRequest;
import com.evlazo.android.fokusonlibrary.access.model.HttpPropertyCustomResponse;
import com.evlazo.android.fokusonlibrary.access.model.HttpPropertySystemRequest;
import com.evlazo.android.fokusonlibrary.access.model.HttpPropertySystemResponse;
import com.evlazo.android.fokusonlibrary.model.Setting;
import com.evlazo.android.fokusonlibrary.model.User;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/******************************************************************************************
 *
 * SystemPropertyService
 *              Used for handling system properties
 *
 *
 */
public class SystemPropertyService
{
    private Context mContext;

    /**
     * The statistics keys are read and written by StatisticsService. The parental lock and age
     * level keys are written by the sync success callbacks.
     */
    public static final String KEY_STATISTICS_ACTIVATED                 = "statistics.activated";
    public static final String KEY_STATISTICS_URL                       = "statistics.v2.url";
    public static final String KEY_STATISTICS_MINIMUM_INTERVAL_MILLIS   = "statistics.v2.minimum.interval.millis";
    public static final String KEY_STATISTICS_BATCH_SIZE                = "statistics.v2.max.batchsize";
    public static final String KEY_SYSTEM_PROPERTY_CUSTOMER_CAN_OVERWRITE_PARENTAL_LOCK = "customer.can.overwrite.parental.lock";
    public static final String KEY_CUSTOM_PROPERTY_AGERATING_AGELEVELS  = "custom.property.ageRating.ageLevels";

    private static final String TAG = SystemPropertyService.class.getSimpleName();

    /**
     * Set by the sync methods and read later in the response callbacks. A second sync on the same
     * instance before the first response arrives replaces the listener, so both responses report
     * to the newer one.
     */
    private OnSystemPropertyListener mOnSystemPropertyListener;
    private OnCustomPropertyListener mOnCustomPropertyListener;

    public interface OnSystemPropertyListener
    {
        void onSystemPropertiesLoaded(HttpPropertySystemResponse response);
        void onSystemPropertiesFailed(VolleyError error);
    }

    public interface OnCustomPropertyListener
    {
        void onCustomPropertiesLoaded(HttpPropertyCustomResponse response);
        void onCustomPropertiesFailed(VolleyError error);
    }

    public SystemPropertyService(Context context)
    {
        mContext = context;
    }

    /**
     * The long, int and boolean overloads store the value's string form, e.g. 300000L as "300000"
     * and true as "true".
     */
    public void insert(String key, long value)
    {
        insert(key, value+"");
    }

    public void insert(String key, int value)
    {
        insert(key, value+"");
    }

    /**
     * Deleting first leaves exactly one row for the key, with sort_order 0.
     */
    public void insert(String key, String value)
    {
        String[] selectionArgs = {key};
        mContext.getContentResolver().delete(ContentProviderContractProperties.CONTENT_URI, "property_key=?", selectionArgs);
        ContentValues values = new ContentValues();
        values.put("property_key", key);
        values.put("property_value", value);
        values.put("sort_order", 0);

        mContext.getContentResolver().insert(ContentProviderContractProperties.CONTENT_URI, values);
    }

    public void insert(String key, boolean value)
    {
        insert(key, value+"");
    }

    /**
     * Replaces all rows for the key with one row per element, numbered 0..n-1 in list order. An
     * empty list leaves the key with no rows, so later reads return the caller's default.
     */
    public void insert(String key, List<String> values)
    {
        String[] selectionArgs = {key};
        mContext.getContentResolver().delete(ContentProviderContractProperties.CONTENT_URI, "property_key=?", selectionArgs);

        // One ContentValues is reused; every iteration overwrites all three columns before
        // inserting.
        ContentValues cv = new ContentValues();
        int order = 0;
        for (Iterator iterator = values.iterator(); iterator.hasNext();)
        {
            String  value = (String ) iterator.next();

            cv.put("property_key", key);
            cv.put("property_value", value);
            cv.put("sort_order", order);

            order++;
            mContext.getContentResolver().insert(ContentProviderContractProperties.CONTENT_URI, cv);
        }
    }

    /**
     * Both an absent key and a stored empty string come back from get(key, "") as "", so either
     * returns defaultValue.
     */
    public long get(String key, long defaultValue)
    {
        String value = get(key, "");

        if (value.equals(""))
        {
            return defaultValue;
        }

        long longValue = defaultValue;

        try
        {
            // Unparsable text such as "abc" leaves defaultValue in place; "600000" returns 600000.
            longValue = Long.parseLong(value);
        }
        catch(Exception e)
        {
            // Do nothing, the value has already been initialized to a default value
        }


        return longValue;
    }

    public int get(String key, int defaultValue)
    {
        String value = get(key, "");

        if (value.equals(""))
        {
            return defaultValue;
        }

        int intValue = defaultValue;

        try
        {
            intValue = Integer.parseInt(value);
        }
        catch(Exception e)
        {
            // Do nothing, the value has already been initialized to a default value
        }


        return intValue;
    }

    /**
     * Rows come back ordered by sort_order, and the loop keeps overwriting, so the value of the
     * last row wins. For a list stored as "6", "12", "18" this returns "18". With no rows,
     * defaultValue is returned unchanged.
     */
    public String get(String key, String defaultValue)
    {
        String[] selectionArgs = {key+""};
        Cursor cursor = mContext.getContentResolver().query(ContentProviderContractProperties.CONTENT_URI, ContentProviderContractProperties.PROJECTION, "property_key=?", selectionArgs, "sort_order");
        cursor.moveToFirst();

        // Default value
        String value = defaultValue;

        if (cursor.getCount() > 0)
        {
            value = "";
            while (!cursor.isAfterLast())
            {
                value = cursor.getString(cursor.getColumnIndex("property_value"));
                cursor.moveToNext();
            }
        }
        cursor.close();

        return value;
    }

    /**
     * Boolean.parseBoolean does not throw. "true" in any case gives true, while any other
     * non-empty text such as "yes" or "1" gives false rather than the default.
     */
    public boolean get(String key, boolean defaultValue)
    {
        String value = get(key, "");

        if (value.equals(""))
        {
            return defaultValue;
        }

        boolean boolValue = defaultValue;

        try
        {
            boolValue = Boolean.parseBoolean(value);
        }
        catch(Exception e)
        {
            // Do nothing, the value has already been initialized to a default value
        }


        return boolValue;
    }

    /**
     * Returns all values for the key in sort_order when at least one row exists. Otherwise the
     * caller's defaultValue object itself is returned.
     */
    public List<String> get(String key, List<String> defaultValue)
    {
        String[] selectionArgs = {key+""};
        Cursor cursor = mContext.getContentResolver().query(ContentProviderContractProperties.CONTENT_URI, ContentProviderContractProperties.PROJECTION, "property_key=?", selectionArgs, "sort_order");
        cursor.moveToFirst();

        List<String> values = new ArrayList<String>();
        if (cursor.getCount() > 0)
        {
            // Use the value in the database
            defaultValue = values;

            while (!cursor.isAfterLast())
            {
                String value = cursor.getString(cursor.getColumnIndex("property_value"));
                values.add(value);
                cursor.moveToNext();
            }
        }
        cursor.close();
        return defaultValue;
    }

    /**
     * Queues the request and returns right away; storage and the listener call happen later in the
     * Volley callbacks. The URL is the setting's portal client URL plus the custom options path.
     */
    public void syncPropertyCustomFromServer(OnCustomPropertyListener onCustomPropertyListener)
    {
        mOnCustomPropertyListener = onCustomPropertyListener;
        
        SettingService settingService = new SettingService(mContext);
        Setting setting = settingService.getSetting();

        String urlPortalClient = setting.getPortalClientUrl();

        UserService userService = new UserService(mContext);
        User user = userService.getActiveUser();

        HttpPropertyCustomRequest requestCustom = new HttpPropertyCustomRequest();
        requestCustom.setUrl(urlPortalClient + "/rs/system/customOptions");

        // The map is passed to GsonRequest empty; the keys are sent in the URL instead.
        Map<String, String> query = new HashMap<String, String>();
        List<String> listAllKeys = requestCustom.getKeys();
        for(String key: listAllKeys){
            // Each pass re-parses the current URL and appends one more "key" parameter. Keys a and
            // b give "...customOptions?key=a&key=b".
            requestCustom.setUrl(Uri.parse(requestCustom.getUrl()).buildUpon().appendQueryParameter("key", key).toString());
        }

        GsonRequest gsonRequest = new GsonRequest<>(Request.Method.GET,
                                                    requestCustom,
                                                    HttpPropertyCustomResponse.class,
                                                    createCustomPropertySuccessListener(),
                                                    createCustomPropertyFailureListener(),
                                                    query,
                                                    user);

        // Access the RequestQueue through your singleton class.
        VolleyQueueSingleton.getInstance(mContext).getRequestQueue().add(gsonRequest);
    }

    /**
     * Copies the response's age levels into a new list and stores it as a list property, replacing
     * every previously stored level, before telling the listener.
     */
    private GsonRequest.SuccessListener<HttpPropertyCustomResponse, HttpPropertyCustomRequest> createCustomPropertySuccessListener()
    {
        return new GsonRequest.SuccessListener<HttpPropertyCustomResponse, HttpPropertyCustomRequest>()
        {
            @Override
            public void onResponse(HttpPropertyCustomResponse response, HttpPropertyCustomRequest params)
            {
                List<String> ageLevels = new ArrayList<String>();
                for(String ageLevel : response.getAgeRatingAgeLevels()){
                    ageLevels.add(ageLevel);
                }
                insert(KEY_CUSTOM_PROPERTY_AGERATING_AGELEVELS, ageLevels);

                if (mOnCustomPropertyListener != null)
                {
                    mOnCustomPropertyListener.onCustomPropertiesLoaded(response);
                }
            }
        };
    }

    /**
     * Logs the error and forwards it; nothing is written, so the values stored earlier stay in
     * place.
     */
    private Response.ErrorListener createCustomPropertyFailureListener()
    {
        return new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                //Notify that an error occurred from the server
                Log.e(TAG, "Error: " + error.getMessage());

                if (mOnCustomPropertyListener != null)
                {
                    mOnCustomPropertyListener.onCustomPropertiesFailed(error);
                }
            }
        };
    }

    /**
     * Same flow as syncPropertyCustomFromServer, against the system settings path and with the
     * system listener.
     */
    public void syncPropertySystemFromServer(OnSystemPropertyListener onSystemPropertyListener)
    {
        mOnSystemPropertyListener = onSystemPropertyListener;

        SettingService settingService = new SettingService(mContext);
        Setting setting = settingService.getSetting();

        String urlPortalClient = setting.getPortalClientUrl();

        UserService userService = new UserService(mContext);
        User user = userService.getActiveUser();

        HttpPropertySystemRequest requestSystem = new HttpPropertySystemRequest();
        requestSystem.setUrl(urlPortalClient + "/rs/system/settings");

        Map<String, String> query = new HashMap<String, String>();
        List<String> listAllKeys = requestSystem.getKeys();
        for(String key: listAllKeys){
            requestSystem.setUrl(Uri.parse(requestSystem.getUrl()).buildUpon().appendQueryParameter("key", key).toString());
        }

        GsonRequest gsonRequest = new GsonRequest<>(Request.Method.GET,
                                                    requestSystem,
                                                    HttpPropertySystemResponse.class,
                                                    createSystemPropertySuccessListener(),
                                                    createSystemPropertyFailureListener(),
                                                    query,
                                                    user);

        // Access the RequestQueue through your singleton class.
        VolleyQueueSingleton.getInstance(mContext).getRequestQueue().add(gsonRequest);

    }

    /**
     * Stores only the parental lock override flag from the response, as "true" or "false", then
     * notifies the listener.
     */
    private GsonRequest.SuccessListener<HttpPropertySystemResponse, HttpPropertySystemRequest> createSystemPropertySuccessListener()
    {
        return new GsonRequest.SuccessListener<HttpPropertySystemResponse, HttpPropertySystemRequest>()
        {
            @Override
            public void onResponse(HttpPropertySystemResponse response, HttpPropertySystemRequest params)
            {
                insert(KEY_SYSTEM_PROPERTY_CUSTOMER_CAN_OVERWRITE_PARENTAL_LOCK, response.isCustomerCanOverwriteParentalLock());

                if (mOnSystemPropertyListener != null)
                {
                    mOnSystemPropertyListener.onSystemPropertiesLoaded(response);
                }
            }
        };
    }

    private Response.ErrorListener createSystemPropertyFailureListener()
    {
        return new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                //Notify that an error occurred from the server
                Log.e(TAG, "Error: " + error.getMessage());

                if (mOnSystemPropertyListener != null)
                {
                    mOnSystemPropertyListener.onSystemPropertiesFailed(error);
                }
            }
        };
    }
}
