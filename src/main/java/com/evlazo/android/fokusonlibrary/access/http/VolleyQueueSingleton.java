package com.evlazo.android.fokusonlibrary.access.http;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.NoCache;

/**
 * The one Volley request queue of the app (HttpURLConnection, no cache).
 */
public class VolleyQueueSingleton {

    private static VolleyQueueSingleton sInstance;

    private final RequestQueue mRequestQueue;

    private VolleyQueueSingleton() {
        // The answers change with the server's state, so none is cached.
        mRequestQueue = new RequestQueue(new NoCache(), new BasicNetwork(new HurlStack()));
        mRequestQueue.start();
    }

    public static synchronized VolleyQueueSingleton getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new VolleyQueueSingleton();
        }
        return sInstance;
    }

    public RequestQueue getRequestQueue() {
        return mRequestQueue;
    }
}
