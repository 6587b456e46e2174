package com.evlazo.android.fokusonlibrary.api;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;

import com.evlazo.android.fokusonlibrary.access.model.ContentProviderContractSystemNotifications;
import com.evlazo.android.fokusonlibrary.model.SystemNotification;
import com.evlazo.android.fokusonlibrary.service.SystemNotificationService;
import com.evlazo.android.fokusonlibrary.transformer.SystemNotificationTransformer;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads system notifications through a content provider and reports counts and lists through
 * callbacks.
 */
public class SystemNotificationController extends BaseController {

    private static final String TAG = SystemNotificationController.class.getSimpleName();

    private SystemNotificationService mSystemNotificationService;
    private SystemNotificationTransformer mSystemNotificationTransformer;
    private OnSystemNotificationListener mSystemNotificationCountListener;

    /**
     * Must be unique among loaders of the registering activity's LoaderManager, since register and
     * unregister both find the loader by this ID.
     */
    public static final int LOADER_ID_NOTIF_COUNTER = 784;

    public interface OnSystemNotificationListener {
        void onSystemNotificationCountUpdated(int count);
    }

    public interface OnSystemNotificationCountCallback {
        void onSystemNotificationCountFetched(int count);
    }

    public interface OnSystemNotificationListCallback {
        void onSystemNotificationListLoaded(List<SystemNotification> systemNotificationList);
    }

    /**
     * Initialize the system notification controller
     * @param context
     */
    public SystemNotificationController(Context context) {
        setContext(context);
        mSystemNotificationService = new SystemNotificationService();
        mSystemNotificationTransformer = new SystemNotificationTransformer();
    }

    /**
     * Retrieve the count of notifications asynchronously - can be null
     * @param callback interface to callback the result
     */
    public void getNotificationCount(OnSystemNotificationCountCallback callback) {
        // With a null callback no task is started, because the result would have nowhere to go.
        if(callback != null) {
            new LoadSystemNotificationCountAsync(callback).execute();
        }
    }

    /**
     * Retrieve the list of system notifications asynchronously
     * @param callback interface to callback the result
     */
    public void getSystemNotificationList(OnSystemNotificationListCallback callback) {
        // Starts even with a null callback; the null check happens only when the result is
        // delivered.
        new LoadSystemNotificationListAsync(callback).execute();
    }

    /**
     * Show the system notification panel
     */
    public void openSystemNotificationPanel() {
        final String ACTION_OPEN_NOTIFICATIONS_PANEL = "com.android.tv.action.OPEN_NOTIFICATIONS_PANEL";
        Intent intent = new Intent(ACTION_OPEN_NOTIFICATIONS_PANEL);
        getContext().startActivity(intent);
    }

    /**
     * Register listener for system notification count updates - needs to be removed to prevent leak
     * @param activity
     * @param callback interface to callback the result
     */
    public void registerNotificationCountListener(Activity activity, OnSystemNotificationListener callback) {
        LoaderManager loaderManager = activity.getLoaderManager();
        // initLoader reuses an existing loader with the same ID. Only one listener is held, so a
        // second register replaces the first.
        loaderManager.initLoader(LOADER_ID_NOTIF_COUNTER, null, new NotifsCountLoaderCallbacks());
        mSystemNotificationCountListener = callback;
    }

    /**
     *  De-Register listener for system notification count updates - call after registering
     * @param activity - the calling activity
     */
    public void unregisterNotificationCountListener(Activity activity) {
        // Destroying the loader stops further count updates; the listener is cleared as well so
        // the controller drops the caller.
        activity.getLoaderManager().destroyLoader(LOADER_ID_NOTIF_COUNTER);
        mSystemNotificationCountListener = null;
    }

    /**
     * Open the given system notification
     * @param systemNotification
     */
    public void openSystemNotification(SystemNotification systemNotification) {
        mSystemNotificationService.openNotfication(getContext(), systemNotification.getSbnKey());
    }

    /**
     * Dismiss the given system notification
     * @param systemNotification
     */
    public void dismissSystemNotification(SystemNotification systemNotification) {
        mSystemNotificationService.dismissNotification(getContext(), systemNotification.getSbnKey());
    }

    /*
        * This internal loader callback will notify listeners of any changes.
        * */
    private class NotifsCountLoaderCallbacks implements LoaderManager.LoaderCallbacks<Cursor> {

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            return new CursorLoader(getContext(), ContentProviderContractSystemNotifications.NOTIF_COUNT_CONTENT_URI, null, null, null, null);
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
            if(mSystemNotificationCountListener != null) {
                mSystemNotificationCountListener.onSystemNotificationCountUpdated(mSystemNotificationTransformer.cursorToNotificationCount(data));
            }
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
        }
    }

    /**
     * Asynchronous class to load the count of notifications from the system without blocking the UI thread
     */
    private class LoadSystemNotificationCountAsync extends AsyncTask<Void, Void, Integer> {

        private OnSystemNotificationCountCallback mCallback;

        public LoadSystemNotificationCountAsync(OnSystemNotificationCountCallback callback) {
            mCallback = callback;
        }

        @Override
        protected Integer doInBackground(Void... voids) {
            // Runs on a worker thread; onPostExecute then hands the count to the callback on the
            // UI thread.
            return mSystemNotificationService.getNotificationCount(getContext());
        }

        @Override
        protected void onPostExecute(Integer count) {
            if(mCallback != null) {
                mCallback.onSystemNotificationCountFetched(count);
            }
        }
    }

    /**
     * Asynchronous class to load the notification list from the system without blocking the UI thread
     */
    private class LoadSystemNotificationListAsync extends AsyncTask<Void, Void, List<SystemNotification>> {

        private OnSystemNotificationListCallback mCallback;

        public LoadSystemNotificationListAsync(OnSystemNotificationListCallback callback) {
            mCallback = callback;
        }

        @Override
        protected List<SystemNotification> doInBackground(Void... voids) {

            Cursor systemNotificationCursor = mSystemNotificationService.getAllNotifications(getContext());
            List<SystemNotification> systemNotificationList = new ArrayList<SystemNotification>();

            if(systemNotificationCursor != null) {
                // On an empty cursor moveToFirst leaves it after the last row, so the loop is
                // skipped and an empty list is returned.
                systemNotificationCursor.moveToFirst();
                while (!systemNotificationCursor.isAfterLast()) {
                    systemNotificationList.add(mSystemNotificationTransformer.cursorToNotification(systemNotificationCursor));
                    systemNotificationCursor.moveToNext();
                }
                // Closed only after every row has been copied into model objects.
                systemNotificationCursor.close();
            }

            // Never null: a null cursor gives an empty list.
            return systemNotificationList;
        }

        @Override
        protected void onPostExecute(List<SystemNotification> systemNotificationList) {
            if(mCallback != null) {
                mCallback.onSystemNotificationListLoaded(systemNotificationList);
            }
        }
    }
}
