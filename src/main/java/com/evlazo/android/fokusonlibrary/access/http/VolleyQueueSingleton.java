package com.evlazo.android.fokusonlibrary.access.http;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.NoCache;

/**
 * One Volley request queue (HttpURLConnection, no cache) for the application context. A new
 * application context gets a new queue; the old one is stopped.
 */
public class VolleyQueueSingleton {

    private static VolleyQueueSingleton sInstance;

    private final Context mContext;
    private final RequestQueue mRequestQueue;

    private VolleyQueueSingleton(Context context) {
        mContext = context;
        // The requests are built by hand (not Volley.newRequestQueue), so the legacy Apache HTTP
        // classes are never loaded; no answer is cached.
        mRequestQueue = new RequestQueue(new NoCache(), new BasicNetwork(new HurlStack()));
        mRequestQueue.start();
    }

    public static synchronized VolleyQueueSingleton getInstance(Context context) {
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (sInstance == null || sInstance.mContext != appContext) {
            if (sInstance != null) {
                sInstance.mRequestQueue.stop();
            }
            sInstance = new VolleyQueueSingleton(appContext);
        }
        return sInstance;
    }

    public RequestQueue getRequestQueue() {
        return mRequestQueue;
    }
}
