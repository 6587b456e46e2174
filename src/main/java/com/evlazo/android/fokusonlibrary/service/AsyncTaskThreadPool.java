package com.evlazo.android.fokusonlibrary.service;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Executor for the library's AsyncTasks, so that their database work does not wait behind the
 * app's tasks on AsyncTask's serial executor.
 */
public class AsyncTaskThreadPool {

    private static final int POOL_SIZE = 2;

    public static final Executor FOKUSON_THREAD_EXECUTOR = Executors.newFixedThreadPool(POOL_SIZE);
}
