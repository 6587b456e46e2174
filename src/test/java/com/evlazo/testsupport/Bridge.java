package com.evlazo.testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/** Calls a page's JavaScript bridge object the way the page's scripts do. */
public final class Bridge {

    private Bridge() {
    }

    /** Calls the method of this name and argument count on the interface added to the WebView under this name. */
    public static Object call(WebView webView, String interfaceName, String method, Object... args) {
        Object bridge = shadowOf(webView).getJavascriptInterface(interfaceName);
        for (Method m : bridge.getClass().getMethods()) {
            if (m.getName().equals(method) && m.getParameterCount() == args.length) {
                m.setAccessible(true);
                try {
                    return m.invoke(bridge, args);
                } catch (InvocationTargetException e) {
                    throw new AssertionError(e.getCause());
                } catch (IllegalAccessException e) {
                    throw new AssertionError(e);
                }
            }
        }
        throw new AssertionError("No bridge method " + method + " on " + interfaceName);
    }
}
