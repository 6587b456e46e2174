/*
 * Keeps a cached list of TV apps built from the Leanback launcher activities on the device plus
 * the items AppService supplies. It merges that list with the stored app records so open counts
 * and last-opened times survive reloads. Two AsyncTask subclasses build the list off the main
 * thread; they differ only in which callback they notify, and both replace mAppItems when they
 * finish. registerAppsListener must run before any load, because it creates mAppService and
 * mPackageManager, which loadApps uses. It also starts the first load and a package broadcast
 * receiver whose events trigger reloads. Lookups, launches, uninstalls and icon or banner
 * responses for a WebView all search the cached list by app id.
 */
package com.evlazo.android.fokusonlibrary.api;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.webkit.WebResourceResponse;

import com.evlazo.android.fokusonlibrary.model.AppItem;
import com.evlazo.android.fokusonlibrary.service.AppService;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

public class AppsController extends BaseController {
    /**
     * Answers a single getApps request, either from the cache or after a background load.
     */
    public interface OnAppControllerAppListCallback {
        void onAppListLoaded(List<AppItem> appList);
    }

    /**
     * Set through registerAppsListener and told about reloads started by a launch or a package
     * broadcast, but not about the first load started at registration.
     */
    public interface OnAppsListener {
        void onAppListChanged(List<AppItem> appList);
    }

    /**
     * Reloads the list on a background thread and hands it to the OnAppsListener given at
     * construction, which may be null.
     */
    private class RefreshAppListAsyncTask extends AsyncTask<Void, Void, List<AppItem>> {
        private OnAppsListener mCallback;
        public RefreshAppListAsyncTask(OnAppsListener callback) {
            mCallback = callback;
        }

        @Override
        protected List<AppItem> doInBackground(Void... voids) {
            List<AppItem> appItems = new ArrayList<>();
            // A task cancelled before this check returns an empty list. AsyncTask then calls
            // onCancelled instead of onPostExecute, so the cache keeps its old contents.
            if(!isCancelled()) {
                return AppsController.this.loadApps();
            }
            return appItems;
        }

        @Override
        protected void onPostExecute(List<AppItem> appItems) {
            // Runs on the main thread and replaces the cache even when the new list is empty.
            mAppItems = appItems;
            if(mCallback != null) {
                mCallback.onAppListChanged(appItems);
            }
        }
    }

    /**
     * Performs the same load as RefreshAppListAsyncTask but reports to an
     * OnAppControllerAppListCallback; with a null callback it only refreshes the cache.
     */
    private class LoadAppListAsyncTask extends AsyncTask<Void, Void, List<AppItem>> {
        private OnAppControllerAppListCallback mCallback;
        public LoadAppListAsyncTask(OnAppControllerAppListCallback callback) {
            mCallback = callback;
        }

        @Override
        protected List<AppItem> doInBackground(Void... voids) {
            List<AppItem> appItems = new ArrayList<>();
            if(!isCancelled()) {
                return AppsController.this.loadApps();
            }
            return appItems;
        }

        @Override
        protected void onPostExecute(List<AppItem> appItems) {
            mAppItems = appItems;
            if(mCallback != null) {
                mCallback.onAppListLoaded(appItems);
            }
        }
    }

    /**
     * Takes the package name from the package URI carried by the broadcast; each of the four
     * registered actions leads to a full reload.
     */
    public class PackageListener extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Uri uri = Uri.parse(intent.getDataString());
            invalidateListsForPackage(uri.getSchemeSpecificPart());
        }
    }

    private static final String TAG = AppsController.class.getSimpleName();
    /**
     * Icon and banner URLs are built from these parts; for app id a.b the icon URL is DOMAIN +
     * "/icon?id=a.b".
     */
    public static final String DOMAIN = "http://androidplatform.net";
    public static final String RESOURCE_BANNER = "banner";
    public static final String RESOURCE_ICON = "icon";
    public static final String QUERY_KEY_ID = "id";

    private static AppsController sInstance;

    private AppService mAppService;
    private OnAppsListener mAppsListener;
    private PackageManager mPackageManager;
    private PackageListener mPackageListener;
    /**
     * Null until the first load finishes; it is written only in onPostExecute and read by every
     * lookup by app id.
     */
    private List<AppItem> mAppItems;
    /**
     * Holds the start time of the current loadApps call, used only to log how long the load took.
     */
    private long mTimer = 0;
    /**
     * Guards synchronizeDatabase so that two loads never read and rewrite the stored records at
     * the same time.
     */
    private final Object mAppSyncLock = new Object();

    public static AppsController getInstance(Context context) {
        setContext(context);

        if(sInstance == null) {
            sInstance = new AppsController();
        }

        return sInstance;
    }

    /**
     * Sets up everything loadApps depends on before starting the first load, whose result goes
     * only into the cache.
     */
    public void registerAppsListener(OnAppsListener appsListener) {
        mAppService = new AppService(getContext());
        mAppsListener = appsListener;

        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_CHANGED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        // Package broadcasts carry a package URI, so the filter must declare that scheme, or no
        // such intent would match it.
        filter.addDataScheme("package");

        mPackageManager = getContext().getPackageManager();

        mPackageListener = new PackageListener();
        getContext().registerReceiver(mPackageListener, filter);

        LoadAppListAsyncTask appListAsyncTask = new LoadAppListAsyncTask(null);
        appListAsyncTask.execute();
    }

    public void unregisterAppsListener() {
        // Stops package broadcasts only; the listener and the cache are kept.
        getContext().unregisterReceiver(mPackageListener);
    }

    /**
     * Answers synchronously from the cache only when the cache holds at least one item and a
     * callback is given. Otherwise it starts a background load, which with a null callback only
     * refreshes the cache.
     */
    public void getApps(final OnAppControllerAppListCallback callback) {
        if(mAppItems != null && mAppItems.size()>0 && callback != null) {
            callback.onAppListLoaded(mAppItems);
        } else {
            LoadAppListAsyncTask appListAsyncTask = new LoadAppListAsyncTask(callback);
            appListAsyncTask.execute();
        }
    }

    /**
     * Runs on the AsyncTask worker thread. Each Leanback launcher activity becomes an AppItem that
     * uses its package name as id, has local icon and banner URLs, and gets an explicit launch
     * intent that opens a new task. The AppService items are appended before the stored counters
     * are merged in.
     */
    private List<AppItem> loadApps() {
        mTimer = System.currentTimeMillis();
        final Intent mainIntent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LEANBACK_LAUNCHER);
        List<ResolveInfo> list = mPackageManager.queryIntentActivities(mainIntent, 0);
        List<AppItem> appItems = new ArrayList<>();

        for (ResolveInfo info : list) {
            AppItem appItem = new AppItem();
            appItem.setLabel(info.loadLabel(mPackageManager).toString());
            appItem.setAppId(info.activityInfo.packageName);
            appItem.setIconUrl(getAppIconUrl(appItem.getAppId()));
            appItem.setBannerUrl(getAppBannerUrl(appItem.getAppId()));
            appItem.setInfo(info);
            Intent startIntent = Intent.makeMainActivity(new ComponentName(info.activityInfo.packageName, info.activityInfo.name));
            startIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            appItem.setIntent(startIntent);

            ApplicationInfo applicationInfo = info.activityInfo.applicationInfo;
            // Apps flagged as games in their ApplicationInfo are typed GAME and all others APP.
            if ((applicationInfo.flags & (ApplicationInfo.FLAG_IS_GAME)) != 0) {
                appItem.setType("GAME");
            } else {
                appItem.setType("APP");
            }
            if ((applicationInfo.flags & (ApplicationInfo.FLAG_IS_GAME)) != 0) {
                appItem.setType("GAME");
            } else if ((applicationInfo.flags & (ApplicationInfo.FLAG_IS_GAME)) == 0) {
                appItem.setType("APP");
            }
            appItem.setLaunchable(true);

            appItems.add(appItem);
        }

        appItems.addAll(mAppService.getAndroidTVAppItems(mPackageManager));

        // Merging only after all items are built lets stored records for apps absent from the full
        // list be dropped and the counters of known apps be restored.
        synchronizeDatabase(appItems);

        Log.d(TAG,"Time to load apps: "+(System.currentTimeMillis() - mTimer));
        return appItems;
    }

    /**
     * When the matching item has an intent, it bumps the open count, sets the last-opened time,
     * writes the item back, starts a reload so the listener sees the new values, and only then
     * starts the activity. It returns false when the matching item has no intent or when nothing
     * matches.
     */
    public boolean launchApp(String appId) {
        if(mAppItems != null) {
            for (AppItem appItem : mAppItems) {
                if (appItem.getAppId().equals(appId)) {
                    Intent intent = appItem.getIntent();
                    if (intent != null) {
                        appItem.setLastOpened(System.currentTimeMillis());
                        appItem.setNoOfTimesOpened(appItem.getNoOfTimesOpened() + 1);
                        mAppService.insert(appItem);

                        RefreshAppListAsyncTask appListAsyncTask = new RefreshAppListAsyncTask(mAppsListener);
                        appListAsyncTask.execute();

                        getContext().startActivity(intent);
                        return true;
                    } else {
                        return false;
                    }
                } else if(appItem.getAppId().toLowerCase().contains("https://play.google.com/store/apps/details?id=")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(appItem.getAppId()));
                    intent.setPackage("com.android.vending");
                    getContext().startActivity(intent);
                }
            }
        }
        return false;
    }

    /**
     * Asks the system to uninstall the package of the matching item's launch component. The result
     * goes back to the activity under uninstallRequestCode with the app id in the APP_ID extra.
     * Returns false when the cache has no such id.
     */
    public boolean deleteApp(Activity activity, int uninstallRequestCode, String appId) {
        if(mAppItems != null) {
            for (AppItem appItem : mAppItems) {
                if (appItem.getAppId().equals(appId)) {
                    Intent intent = new Intent(Intent.ACTION_UNINSTALL_PACKAGE);
                    intent.setData(Uri.parse("package:" + appItem.getIntent().getComponent().getPackageName()));
                    intent.putExtra(Intent.EXTRA_RETURN_RESULT, true);
                    intent.putExtra("APP_ID", appId);
                    activity.startActivityForResult(intent, uninstallRequestCode);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns an empty string, not null, when the cache is missing or has no such id.
     */
    public String getAppName(String appId) {
        if(mAppItems != null) {
            for (AppItem appItem : mAppItems) {
                if (appItem.getAppId().equals(appId)) {
                    return appItem.getLabel();
                }
            }
        }
        return "";
    }

    /**
     * Deletes stored entries absent from the fresh list, then inserts unknown fresh items with a
     * zero count, and copies the stored count and last-opened time onto known ones. Example: the
     * store holds a (opened 3 times) and b, and the fresh list holds a and c. b is deleted, c is
     * inserted with 0, and a keeps 3. Matching goes through AppItem.equals by way of contains and
     * indexOf.
     */
    private void synchronizeDatabase(List<AppItem> refreshedAppItems) {
        synchronized (mAppSyncLock) {
            List<AppItem> appsInDb = mAppService.getAllAppItems();

            Log.d(TAG, "Starting to sync app data...");
            for (AppItem dbEntry : appsInDb) {
                if (!refreshedAppItems.contains(dbEntry)) {
                    Log.d(TAG, "Detected an unknown app in the DB - deleting it: " + dbEntry.getAppId());
                    mAppService.delete(dbEntry.getAppId());
                }
            }
            for(AppItem ai: refreshedAppItems) {
                if(!appsInDb.contains(ai)) {
                    ai.setNoOfTimesOpened(0);
                    mAppService.insert(ai);
                    Log.d(TAG, "Inserting new app item: " + ai.getAppId());
                } else {
                    AppItem dbAppItem = appsInDb.get(appsInDb.indexOf(ai));
                    ai.setNoOfTimesOpened(dbAppItem.getNoOfTimesOpened());
                    ai.setLastOpened(dbAppItem.getLastOpened());
                    Log.d(TAG, "Setting app item values: " + ai.getAppId());
                }
            }
        }
    }

    /**
     * Searches the cache linearly; returns null when the cache is not loaded yet or holds no such
     * id.
     */
    private AppItem getAppItem(String appId) {
        if(mAppItems == null) {
            return null;
        }
        for(AppItem ai: mAppItems) {
            if(appId.equals(ai.getAppId())){
                return ai;
            }
        }
        return null;
    }

    /**
     * Only bitmap drawables are converted; any other drawable, a null bitmap or a failed
     * compression gives null. The quality argument is ignored for PNG, which is lossless.
     */
    private WebResourceResponse getWebResourceResponse(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            if (bitmap != null && bitmap.compress(Bitmap.CompressFormat.PNG, 0, bos)) {
                ByteArrayInputStream bs = new ByteArrayInputStream(bos.toByteArray());
                return new WebResourceResponse("image/png", "utf-8", bs);
            }
        }
        return null;
    }

    /**
     * Loads the icon through the stored ResolveInfo on each call; null means the app is unknown,
     * has no ResolveInfo, or its icon is not a bitmap.
     */
    public WebResourceResponse getAppIconWebResourceResponse(String appId) {
        AppItem ai = getAppItem(appId);
        if(ai != null && ai.getInfo() != null) {
            Drawable drawable = ai.getInfo().loadIcon(mPackageManager);
            return getWebResourceResponse(drawable);
        } else {
            return null;
        }
    }

    /**
     * Falls back from the activity banner to the activity icon. When both are missing it answers
     * with an empty 404 response rather than null. Null still means the app is unknown, has no
     * ResolveInfo, or the drawable is not a bitmap.
     */
    public WebResourceResponse getAppBannerWebResourceResponse(String appId) {
        AppItem ai = getAppItem(appId);
        if(ai != null && ai.getInfo() != null) {
            Drawable drawable = ai.getInfo().activityInfo.loadBanner(mPackageManager);
            if(drawable == null) {
                drawable = ai.getInfo().activityInfo.loadIcon(mPackageManager);
                if(drawable == null) {
                    WebResourceResponse webResourceResponse = new WebResourceResponse("image/png", "UTF-8", null);
                    webResourceResponse.setStatusCodeAndReasonPhrase(404, "No banner or icon found for: " + appId);
                    return webResourceResponse;
                } else {
                    return getWebResourceResponse(drawable);
                }
            } else {
                return getWebResourceResponse(drawable);
            }
        } else {
            return null;
        }
    }

    private String getAppBannerUrl(String appId) {
        return DOMAIN + "/" + RESOURCE_BANNER + "?"+QUERY_KEY_ID+"=" + appId;
    }
    private String getAppIconUrl(String appId) {
        return DOMAIN + "/" + RESOURCE_ICON + "?"+QUERY_KEY_ID+"=" + appId;
    }

    /**
     * Starts a full reload whose result goes to the OnAppsListener held at this moment, or to no
     * one if none is set.
     */
    private void invalidateListsForPackage(String pckg) {
        RefreshAppListAsyncTask appListAsyncTask = new RefreshAppListAsyncTask(mAppsListener);
        appListAsyncTask.execute();
    }
}
