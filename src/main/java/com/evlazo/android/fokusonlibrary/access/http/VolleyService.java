package com.evlazo.android.fokusonlibrary.access.http;

import android.util.Base64;

import com.android.volley.AuthFailureError;
import com.android.volley.VolleyError;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Shared parts of the requests: the error status, the credentials header and the request URL.
 */
public class VolleyService {

    private static final String URL_ILLEGAL = " \"<>\\^`{|}";

    /**
     * 401 and 403 (AuthFailureError) give AUTH_FAILURE_ERROR, 409 gives CONFLICT, anything else
     * UNKOWN_ERROR.
     */
    public static NetworkStatus getVolleyErrorNetworkStatus(VolleyError error) {
        if (error instanceof AuthFailureError) {
            return NetworkStatus.AUTH_FAILURE_ERROR;
        }
        if (error != null && error.networkResponse != null && error.networkResponse.statusCode == 409) {
            return NetworkStatus.CONFLICT;
        }
        return NetworkStatus.UNKOWN_ERROR;
    }

    /** HTTP Basic credentials, checked by the server on every /auth/ path. */
    static String basicAuthorization(String username, String password) {
        String pair = (username == null ? "" : username) + ":" + (password == null ? "" : password);
        return "Basic " + Base64.encodeToString(pair.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    /**
     * Appends the entries as encoded query parameters, then percent-encodes the characters that a
     * URL may not hold as they are.
     */
    static String buildUrl(String url, Map<String, String> query) {
        StringBuilder sb = new StringBuilder(url);
        if (query != null) {
            for (Map.Entry<String, String> e : query.entrySet()) {
                sb.append(sb.indexOf("?") < 0 ? '?' : '&').append(encode(e.getKey())).append('=').append(encode(e.getValue()));
            }
        }
        StringBuilder out = new StringBuilder();
        for (byte b : sb.toString().getBytes(StandardCharsets.UTF_8)) {
            if (b <= 0x20 || b >= 0x7f || URL_ILLEGAL.indexOf(b) >= 0) {
                out.append(String.format("%%%02X", b & 0xff));
            } else {
                out.append((char) b);
            }
        }
        return out.toString();
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value == null ? "" : value, "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }
}
