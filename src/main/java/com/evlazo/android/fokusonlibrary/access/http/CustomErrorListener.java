package com.evlazo.android.fokusonlibrary.access.http;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * An error listener that hands the object given when the request was made back with the error.
 */
public class CustomErrorListener<T> implements Response.ErrorListener {

    private final OnCustomErrorListener<T> mListener;
    private final T mObject;

    public CustomErrorListener(OnCustomErrorListener<T> listener, T object) {
        mListener = listener;
        mObject = object;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        mListener.onError(error, mObject);
    }

    public interface OnCustomErrorListener<T> {
        void onError(VolleyError error, T object);
    }
}
