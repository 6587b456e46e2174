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
import com.evlazo.android.fokusonlibrary.service.AsyncTaskThreadPool;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.concurrent.CyclicBarrier;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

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

    /**
     * Waits until the library's executor has finished the tasks queued so far, as when the process ends. A
     * test calls it before it ends: a task still running would write into the next test's database.
     */
    public static void awaitBackgroundTasks() {
        // Every thread of the pool takes one of these only after the tasks queued before it.
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTaskThreadPool.FOKUSON_THREAD_EXECUTOR;
        CyclicBarrier allThreadsFree = new CyclicBarrier(pool.getCorePoolSize() + 1);
        for (int i = 0; i < pool.getCorePoolSize(); i++) {
            pool.execute(() -> {
                try {
                    allThreadsFree.await();
                } catch (Exception e) {
                    // The barrier is broken when the wait below gives up.
                }
            });
        }
        try {
            allThreadsFree.await(10, TimeUnit.SECONDS);
        } catch (Exception e) {
            throw new AssertionError("background tasks still running", e);
        }
    }
}
