package com.evlazo.android.fokusonlibrary.api;

import android.content.Context;

/**
 * Base of the controllers: one context shared by all of them, replaced by every getInstance call.
 */
public class BaseController {

    private static Context sContext;

    public static void setContext(Context context) {
        sContext = context;
    }

    public static Context getContext() {
        return sContext;
    }
}
