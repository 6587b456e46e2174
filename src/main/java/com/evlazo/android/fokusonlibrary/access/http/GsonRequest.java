package com.evlazo.android.fokusonlibrary.access.http;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.evlazo.android.fokusonlibrary.access.model.HttpBaseRequest;
import com.evlazo.android.fokusonlibrary.access.model.HttpBaseResponse;
import com.evlazo.android.fokusonlibrary.model.User;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.lang.reflect.Array;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * A request to the FokusOn server whose JSON answer is parsed by Gson into T.
 * <ul>
 * <li>The URL is the request model's URL; the map, where given, is appended as query parameters.</li>
 * <li>A user's name and password go in a Basic Authorization header.</li>
 * <li>The body is the text given to addBody (the callers serialise their request models); without it none
 * is sent.</li>
 * <li>The response headers are handed on in HttpBaseResponse, for an array on element [0]. An empty
 * body still gives a non-null object (an empty array for an array type).</li>
 * </ul>
 *
 * @param <T> response type
 * @param <Q> request model, handed back to the success listener
 */
public class GsonRequest<T, Q extends HttpBaseRequest> extends Request<T> {

    private static final Gson GSON = new Gson();
    private static final String CONTENT_TYPE = "Content-Type";

    private final Q mRequest;
    private final Class<T> mClass;
    private final SuccessListener<T, Q> mListener;
    private final Map<String, String> mHeaders = new HashMap<>();
    private String mBody;
    private String mBodyContentType = "application/json; charset=utf-8";

    public GsonRequest(int method, Q request, Class<T> clazz, SuccessListener<T, Q> listener,
                       Response.ErrorListener errorListener, Map<String, String> params, User user) {
        super(method, VolleyService.buildUrl(request.getUrl(), params), errorListener);
        mRequest = request;
        mClass = clazz;
        mListener = listener;
        if (user != null) {
            mHeaders.put("Authorization", VolleyService.basicAuthorization(user.getUsername(), user.getPassword()));
        }
        // The answers change with the server state, so none is served from the cache.
        setShouldCache(false);
    }

    public void addHeader(String name, String value) {
        if (CONTENT_TYPE.equalsIgnoreCase(name)) {
            mBodyContentType = value;
        }
        mHeaders.put(name, value);
    }

    public void setBodyContentType(String bodyContentType) {
        mBodyContentType = bodyContentType;
    }

    public void addBody(String body) {
        mBody = body;
    }

    @Override
    public Map<String, String> getHeaders() {
        return mHeaders;
    }

    @Override
    public String getBodyContentType() {
        return mBodyContentType;
    }

    @Override
    public byte[] getBody() {
        return mBody == null ? null : mBody.getBytes(StandardCharsets.UTF_8);
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            String json = new String(response.data, Charset.forName(HttpHeaderParser.parseCharset(response.headers, "UTF-8")));
            if (json.trim().isEmpty()) {
                json = mClass.isArray() ? "[]" : "{}";
            }
            T result = GSON.fromJson(json, mClass);
            Object first = result;
            if (result != null && mClass.isArray()) {
                first = Array.getLength(result) > 0 ? Array.get(result, 0) : null;
            }
            if (first instanceof HttpBaseResponse) {
                ((HttpBaseResponse) first).setHeaders(response.headers);
            }
            return Response.success(result, HttpHeaderParser.parseCacheHeaders(response));
        } catch (JsonParseException | IllegalArgumentException e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(T response) {
        if (mListener != null) {
            mListener.onResponse(response, mRequest);
        }
    }

    public interface SuccessListener<T, Q> {
        void onResponse(T response, Q request);
    }
}
