package com.evlazo.android.activity.nativeviews;

import com.evlazo.android.fokusonlibrary.api.ApplicationController;
import com.evlazo.android.fokusonlibrary.api.BaseController;
import com.evlazo.android.fokusonlibrary.api.SettingController;
import com.evlazo.android.fokusonlibrary.api.UserController;
import com.evlazo.android.fokusonlibrary.api.WidgetPortalController;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/** Clears the controller singletons that an earlier test left with its context, as a new app process starts. */
final class NewProcess {

    private NewProcess() {
    }

    static void start() throws IllegalAccessException {
        for (Class<?> c : new Class<?>[]{BaseController.class, ApplicationController.class, SettingController.class,
                UserController.class, WidgetPortalController.class}) {
            for (Field f : c.getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers()) && !f.getType().isPrimitive()) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
    }
}
