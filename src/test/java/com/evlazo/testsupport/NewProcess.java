package com.evlazo.testsupport;

import com.evlazo.android.fokusonlibrary.api.ApplicationController;
import com.evlazo.android.fokusonlibrary.api.BaseController;
import com.evlazo.android.fokusonlibrary.api.HttpRestController;
import com.evlazo.android.fokusonlibrary.api.NpvrController;
import com.evlazo.android.fokusonlibrary.api.PlayerRecordingController;
import com.evlazo.android.fokusonlibrary.api.SettingController;
import com.evlazo.android.fokusonlibrary.api.StatisticsController;
import com.evlazo.android.fokusonlibrary.api.UserController;
import com.evlazo.android.fokusonlibrary.api.WidgetPortalController;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/** Clears the controller singletons that an earlier test left with its context, as a new app process starts. */
public final class NewProcess {

    private NewProcess() {
    }

    public static void start() throws IllegalAccessException {
        for (Class<?> c : new Class<?>[]{BaseController.class, ApplicationController.class, SettingController.class,
                UserController.class, WidgetPortalController.class, NpvrController.class, PlayerRecordingController.class,
                StatisticsController.class, HttpRestController.class}) {
            for (Field f : c.getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers())) {
                    f.setAccessible(true);
                    if (f.getType() == long.class) {
                        f.setLong(null, 0L);
                    } else if (!f.getType().isPrimitive()) {
                        f.set(null, null);
                    }
                }
            }
        }
    }
}
