/*
 * Sends string requests through a shared Volley request queue and hands each outcome to a
 * callback. Callers get the single instance through getInstance, which also sets the context and
 * rebuilds the user service on every call. The authenticated variants look up the active user and
 * pass its username and password to the request; they throw UserMissingException when there is
 * none. Each request gets a listener from createHttpRequestSuccessListener. That listener sends
 * both success and error to the per-call listener if one was given, and otherwise to the
 * registered one. It also returns the caller's genericObject so replies can be matched to
 * requests.
 */
package com.evlazo.android.fokusonlibrary.api;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.evlazo.android.fokusonlibrary.access.http.NetworkStatus;
import com.evlazo.android.fokusonlibrary.access.http.PlainStringRequest;
import com.evlazo.android.fokusonlibrary.access.http.VolleyQueueSingleton;
import com.evlazo.android.fokusonlibrary.access.http.VolleyService;
import com.evlazo.android.fokusonlibrary.model.User;
import com.evlazo.android.fokusonlibrary.model.UserMissingException;
import com.evlazo.android.fokusonlibrary.service.UserService;

import java.util.HashMap;

public class HttpRestController extends BaseController {

    /**
     * Created lazily on the first getInstance call and kept afterwards, whatever context later
     * calls pass.
     */
    private static HttpRestController sInstance;
    /**
     * Static and replaced on every getInstance call, so all callers share the service built from
     * the most recently passed context.
     */
    private static UserService sUserService;
    /**
     * Fallback receiver, used only for requests sent without their own listener; while it is null
     * such results are dropped.
     */
    private OnHttpRestListener mOnHttpRestListener;

    /**
     * The context is set before the user service is rebuilt, so the new service is built from the
     * context passed to this call.
     */
    public static HttpRestController getInstance(Context context) {
        setContext(context);
        sUserService = new UserService(getContext());
        if (sInstance == null) {
            sInstance = new HttpRestController();
        }
        return sInstance;
    }

    /**
     * Only one listener is held; registering again replaces the previous one.
     */
    public void registerOnHttpRestListener(OnHttpRestListener httpRestListener) {
        mOnHttpRestListener = httpRestListener;
    }

    public void unregisterOnHttpRestListener() {
        mOnHttpRestListener = null;
    }

    /**
     * Passing null to the listener factory means the result goes to whichever listener is
     * registered when the response arrives, not when the request was sent.
     */
    public void httpRequestAuthenticated(String url, int httpmethod, HashMap<String,String> params, Object genericObject) throws UserMissingException {
        User user = sUserService.getActiveUser();
        if (user == null) {
            throw new UserMissingException("No active user found");
        }

        Request request = new PlainStringRequest<>(httpmethod, url, createHttpRequestSuccessListener(null), params, user.getUsername(), user.getPassword(),
                genericObject);
        VolleyQueueSingleton.getInstance(getContext()).getRequestQueue().add(request);
    }

    /**
     * Results go to the given listener; if it is null, the registered listener at response time is
     * used instead.
     */
    public void httpRequestAuthenticated(String url, int httpmethod, HashMap<String,String> params, Object genericObject, OnHttpRestListener onHttpRestListener)throws UserMissingException {
        User user = sUserService.getActiveUser();
        if (user == null) {
            throw new UserMissingException("No active user found");
        }

        Request request = new PlainStringRequest<>(httpmethod, url, createHttpRequestSuccessListener(onHttpRestListener), params, user.getUsername(), user.getPassword(),
                genericObject);
        VolleyQueueSingleton.getInstance(getContext()).getRequestQueue().add(request);
    }

    /**
     * Unauthenticated variant with no user lookup, so it never throws UserMissingException.
     */
    public void httpRequest(String url, int httpmethod, HashMap<String,String> params, Object genericObject) {
        Request request = new PlainStringRequest<>(httpmethod, url, createHttpRequestSuccessListener(null), params, genericObject);
        VolleyQueueSingleton.getInstance(getContext()).getRequestQueue().add(request);
    }

    public void httpRequest(String url, int httpmethod, HashMap<String,String> params, Object genericObject, OnHttpRestListener onHttpRestListener) {
        Request request = new PlainStringRequest<>(httpmethod, url, createHttpRequestSuccessListener(onHttpRestListener), params, genericObject);
        VolleyQueueSingleton.getInstance(getContext()).getRequestQueue().add(request);
    }

    /**
     * The per-call listener is captured as a final parameter, but mOnHttpRestListener is read only
     * when the callback fires, so unregistering before the reply arrives silences it.
     */
    private PlainStringRequest.HttpResponseListener<Object> createHttpRequestSuccessListener(final OnHttpRestListener onHttpRestListener) {
        return new PlainStringRequest.HttpResponseListener<Object>() {
            @Override
            public void onResponse(String response, Object genericObject) {

                if (onHttpRestListener != null) {
                    onHttpRestListener.onResponse(response, NetworkStatus.SUCCESS, genericObject);
                } else if (mOnHttpRestListener != null) {
                    mOnHttpRestListener.onResponse(response, NetworkStatus.SUCCESS, genericObject);
                }
            }

            @Override
            public void onErrorResponse(VolleyError volleyError, Object genericObject) {
                if (onHttpRestListener != null) {
                    // Errors arrive with an empty response string and a status taken from the
                    // Volley error, so listeners must branch on networkStatus rather than on the
                    // body.
                    onHttpRestListener.onResponse("", VolleyService.getVolleyErrorNetworkStatus(volleyError), genericObject);
                } else if (mOnHttpRestListener != null) {
                    mOnHttpRestListener.onResponse("", VolleyService.getVolleyErrorNetworkStatus(volleyError), genericObject);
                }
            }
        };
    }

    /**
     * One callback serves both outcomes; genericObject is the same object that was handed to the
     * request method.
     */
    public interface OnHttpRestListener {
        void onResponse(String response, NetworkStatus networkStatus, Object genericObject);
    }


}
