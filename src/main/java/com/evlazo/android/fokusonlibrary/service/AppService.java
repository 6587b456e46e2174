/*
 * Gives access to stored app entries through a Room DAO, and builds an in-memory list of
 * launchable TV entries. Reads go through getAllAppItems, which getAppItem scans one entry at a
 * time. Inserts run in an AsyncTask, while deletes run at once on the writable database and match
 * rows by app_id. getAndroidTVAppItems queries the PackageManager and returns its entries without
 * storing them: two assist entries, the leanback settings activities that do not duplicate a Wi-Fi
 * settings activity, and a notifications entry.
 */
package com.evlazo.android.fokusonlibrary.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.sqlite.SQLiteCantOpenDatabaseException;
import android.os.AsyncTask;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.evlazo.android.fokusonlibrary.access.database.FokusOnRoomDatabase;
import com.evlazo.android.fokusonlibrary.dao.AppItemDao;
import com.evlazo.android.fokusonlibrary.model.AppItem;

import java.util.ArrayList;
import java.util.List;

public class AppService {

    public static final String TAG =  AppService.class.getSimpleName();

    public static final String CATEGORY_LEANBACK_SETTINGS =
            "android.intent.category.LEANBACK_SETTINGS";
    private static final String EXTRA_SEARCH_TYPE = "search_type";

    private static final int SEARCH_TYPE_VOICE = 1;
    private static final int SEARCH_TYPE_KEYBOARD = 2;


    /**
     * DAO taken from mDatabase in the constructor; used for reads and asynchronous inserts.
     */
    private AppItemDao mAppItemDao;
    /**
     * Kept so delete can reach the underlying writable SQLite database directly.
     */
    private FokusOnRoomDatabase mDatabase;

    public AppService(Context context) {
        mDatabase = FokusOnRoomDatabase.getDatabase(context);

        mAppItemDao = mDatabase.appItemDao();
    }



    /**
     * A database that cannot be opened is logged and turned into an empty list, so callers see no
     * entries instead of an exception; other exceptions still propagate.
     */
    public List<AppItem> getAllAppItems() {
        try {
            return mAppItemDao.getAllAppItems();
        } catch (SQLiteCantOpenDatabaseException e) {
            Log.e(TAG, "Could not open database to fetch apps", e);
            return new ArrayList<>();
        }
    }

    /**
     * Returns the first stored entry whose app id equals appId, or null when there is none,
     * including when the database could not be opened.
     */
    public AppItem getAppItem(String appId) {
        List<AppItem> allAppItems = getAllAppItems();
        for (AppItem appItemFromList : allAppItems) {
            if (appItemFromList.getAppId().equals(appId)) {
                return appItemFromList;
            }
        }
        return null;
    }

    /**
     * Returns before the row is written, so a getAppItem call made right afterwards may not find
     * the new item yet.
     */
    public void insert(AppItem item) {
        new insertAppItemAsyncTask(mAppItemDao).execute(item);
    }

    public void delete(String item) {
        // Runs synchronously on the calling thread, unlike insert, and deletes every row of
        // app_item_table whose app_id matches the bound argument.
        mDatabase.getOpenHelper().getWritableDatabase().delete("app_item_table", "app_id = ?", new Object[]{item});
    }

    /**
     * Background task that hands a single AppItem to the DAO's insert.
     */
    private class insertAppItemAsyncTask extends AsyncTask<AppItem, Void, Void> {

        private AppItemDao mAsyncTaskDao;

        insertAppItemAsyncTask(AppItemDao dao) {
            mAsyncTaskDao = dao;
        }

        @Override
        protected Void doInBackground(final AppItem... params) {
            // Only the first argument is inserted; any further items passed to execute are
            // ignored.
            mAsyncTaskDao.insert(params[0]);
            return null;
        }
    }



    public List<AppItem> getAndroidTVAppItems(PackageManager packageManager) {

        ArrayList<AppItem> installedAppsList = new ArrayList<AppItem>();

        Intent googleAssistantIntentVoice = new Intent(Intent.ACTION_ASSIST).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        // Both assist entries use the same ACTION_ASSIST action and differ only in this extra: 1
        // for voice, 2 for keyboard.
        googleAssistantIntentVoice.putExtra(AppService.EXTRA_SEARCH_TYPE, SEARCH_TYPE_VOICE);

        AppItem appVoice = new AppItem();
        appVoice.setLabel("Google Assist search by voice");
        // The action plus a suffix gives the two assist entries distinct app ids, even though they
        // share an action.
        appVoice.setAppId(Intent.ACTION_ASSIST + ".voice");
        appVoice.setIconUrl("");
        appVoice.setBannerUrl("");
        appVoice.setInfo(null);
        appVoice.setType("APP");
        appVoice.setLaunchable(true);
        appVoice.setIntent(googleAssistantIntentVoice);
        installedAppsList.add(appVoice);

        Intent googleAssistantIntentKeyboard = new Intent(Intent.ACTION_ASSIST).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        googleAssistantIntentKeyboard.putExtra(AppService.EXTRA_SEARCH_TYPE, SEARCH_TYPE_KEYBOARD);

        AppItem appKeyboard = new AppItem();
        appKeyboard.setLabel("Google Assist search by keyboard");
        appKeyboard.setAppId(Intent.ACTION_ASSIST + ".keyboard");
        appKeyboard.setIconUrl("");
        appKeyboard.setBannerUrl("");
        appKeyboard.setInfo(null);
        appKeyboard.setType("APP");
        appKeyboard.setLaunchable(true);
        appKeyboard.setIntent(googleAssistantIntentKeyboard);
        installedAppsList.add(appKeyboard);


        // getDeviceSettings
        List<ResolveInfo> wifiActivities = packageManager.queryIntentActivities(
                new Intent(Settings.ACTION_WIFI_SETTINGS).addCategory(
                        CATEGORY_LEANBACK_SETTINGS), 0);

        // Lists the MAIN activities in the leanback settings category. The wifiActivities list
        // above, which holds the activities answering the Wi-Fi settings action in that category,
        // is used to filter this one.
        List<ResolveInfo> systemSettingActivities =
                packageManager.queryIntentActivities(
                        new Intent(Intent.ACTION_MAIN).addCategory(
                                CATEGORY_LEANBACK_SETTINGS), PackageManager.GET_RESOLVED_FILTER);
        // An activity is skipped when it has no activityInfo, or when a Wi-Fi settings activity
        // has the same class name and package. For example, if pkg/.WifiActivity appears in both
        // lists, it is added only through neither path here.
        for (ResolveInfo activity : systemSettingActivities) {
            if (activity.activityInfo == null) {
                continue;
            }
            boolean shouldSkip = false;
            for (ResolveInfo wifiActivity : wifiActivities) {
                if (wifiActivity.activityInfo != null
                        && TextUtils.equals(wifiActivity.activityInfo.name, activity.activityInfo.name)
                        && TextUtils.equals(wifiActivity.activityInfo.packageName,
                                            activity.activityInfo.packageName)) {
                    // Omit repetitive activity
                    shouldSkip = true;
                    break;
                }
            }
            if (shouldSkip) {
                continue;
            }

            AppItem item = new AppItem();
            // The label is resolved through the PackageManager, so it follows the activity's own
            // label resources.
            item.setLabel(activity.loadLabel(packageManager).toString());
            // The app id is the package name alone, so two settings activities from one package
            // get the same app id.
            item.setAppId(activity.activityInfo.packageName);
            item.setIconUrl("");
            item.setBannerUrl("");
            // The ResolveInfo is kept as the item's info, unlike the assist and notification
            // entries, which store null.
            item.setInfo(activity);
            item.setType("SETTINGS");
            item.setLaunchable(true);
            // An explicit component intent aims at exactly this activity, and NEW_TASK|CLEAR_TASK
            // starts it in a fresh task.
            Intent intent = Intent.makeMainActivity(
                    new ComponentName(activity.activityInfo.packageName,
                            activity.activityInfo.name));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            item.setIntent(intent);
            installedAppsList.add(item);
        }



        //  Settings, App - OPEN_NOTIFICATIONS_PANEL
        AppItem settingItem = new AppItem();
        // Fixed entry whose intent carries the action string as given; nothing checks whether any
        // activity handles it.
        settingItem.setLabel("Notification");
        settingItem.setAppId("com.android.tv.action.OPEN_NOTIFICATIONS_PANEL");
        settingItem.setIconUrl("");
        settingItem.setBannerUrl("");
        settingItem.setInfo(null);
        settingItem.setType("SETTINGS");
        settingItem.setLaunchable(true);
        Intent intent = new Intent("com.android.tv.action.OPEN_NOTIFICATIONS_PANEL");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        settingItem.setIntent(intent);
        installedAppsList.add(settingItem);


        // Order of the result: voice assist, keyboard assist, the settings activities in query
        // order, then the notifications entry.
        return installedAppsList;
    }
}
