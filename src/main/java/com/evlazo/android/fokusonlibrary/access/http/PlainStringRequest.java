/*
 * Sends one Volley request and hands its answer, decoded as text, to an HttpResponseListener
 * together with a caller object that reaches both the success and the error callback unchanged.
 * The constructor decides once where the params go. For GET and DELETE, VolleyService.buildUrl
 * puts them into the URL and getParams returns null. For any other method the URL stays as given
 * and Volley reads the params through getParams. Each request also turns off Volley's response
 * cache.
 */
package com.evlazo.android.fokusonlibrary.access.http;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;

import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

/**
 * A request whose answer is handed on as plain text, together with an object of the caller's. The
 * params are query parameters on GET and DELETE and form fields otherwise; a user name and
 * password go in a Basic Authorization header.
 */
public class PlainStringRequest<T> extends Request<String> {

    /**
     * Receives both outcomes: deliverResponse calls onResponse, and the error listener built in
     * the constructor calls onErrorResponse.
     */
    private final HttpResponseListener<T> mListener;
    private final Map<String, String> mParams;
    /**
     * Holds at most the Authorization entry; getHeaders returns this same map.
     */
    private final Map<String, String> mHeaders = new HashMap<>();
    private final T mObject;

    public PlainStringRequest(int method, String url, HttpResponseListener<T> listener, HashMap<String, String> params, T object) {
        this(method, url, listener, params, null, null, object);
    }

    public PlainStringRequest(int method, String url, final HttpResponseListener<T> listener, HashMap<String, String> params,
                              String username, String password, final T object) {
        // inQuery is static because it runs inside the super(...) arguments, before the instance
        // exists. Example: GET on /x with params {q: "a b"} builds /x?q=a%20b, and mParams stays
        // null.
        super(method, VolleyService.buildUrl(url, inQuery(method) ? params : null), new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onErrorResponse(error, object);
            }
        });
        mListener = listener;
        mParams = inQuery(method) ? null : params;
        mObject = object;
        // Only a non-null user name adds the header; a null password is then sent as an empty one.
        if (username != null) {
            mHeaders.put("Authorization", VolleyService.basicAuthorization(username, password));
        }
        setShouldCache(false);
    }

    private static boolean inQuery(int method) {
        return method == Method.GET || method == Method.DELETE;
    }

    @Override
    public Map<String, String> getHeaders() {
        return mHeaders;
    }

    @Override
    protected Map<String, String> getParams() {
        return mParams;
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        // The charset comes from the response headers and falls back to UTF-8 when they name none.
        String body = new String(response.data, Charset.forName(HttpHeaderParser.parseCharset(response.headers, "UTF-8")));
        return Response.success(body, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(String response) {
        mListener.onResponse(response, mObject);
    }

    public interface HttpResponseListener<T> {
        void onResponse(String response, T object);

        void onErrorResponse(VolleyError error, T object);
    }
}
