package com.evlazo.android.fokusonlibrary.api;

import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.evlazo.android.fokusonlibrary.access.http.GsonRequest;
import com.evlazo.android.fokusonlibrary.access.http.NetworkStatus;
import com.evlazo.android.fokusonlibrary.access.http.VolleyService;
import com.evlazo.android.fokusonlibrary.access.model.ContentProviderContractSetting;
import com.evlazo.android.fokusonlibrary.access.model.HttpPropertyCustomResponse;
import com.evlazo.android.fokusonlibrary.access.model.HttpPropertySystemResponse;
import com.evlazo.android.fokusonlibrary.access.model.HttpRoutingRequest;
import com.evlazo.android.fokusonlibrary.access.model.HttpRoutingResponse;
import com.evlazo.android.fokusonlibrary.model.Setting;
import com.evlazo.android.fokusonlibrary.service.SettingService;
import com.evlazo.android.fokusonlibrary.service.SystemPropertyService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Controller to be used for controlling the settings of the FokusOn
 * player library. The settings is for example:
 * Url to the middleware server.
 */
public class SettingController extends BaseController {

    private static final String TAG = "SettingController";

    /**
     * Singleton object of the SettingController.
     */
    private static SettingController sInstance;

    /**
     * Listener for any SettingsController setting changes.
     */
    private OnSettingListener mOnSettingListener;

    /**
     * Callback for the result of loading the request routing data.
     */
    private OnSettingRequestServiceCallback mOnSettingRequestServiceCallback;

    /**
     * SettingService used for accessing the settings
     */
    private static SettingService sSettingService;

    /**
     * SystemPropertyService used for retrieving server property values
     * such as parental lock and age rating levels.
     */
    private static SystemPropertyService sSystemPropertyService;

    /**
     * Listener for any Settings changes in the server that
     * has an impact in the Fokuson browsing experience.
     */
    private OnServerPropertyListener mOnServerPropertyListener;

    /**
     * This is static and starts at 0, so the first call in a process always syncs.
     */
    private static long sLastSyncTimestamp;

    /**
     * Getting the singleton instance of the SettingController.
     *
     * @return Singleton SettingController object.
     */
    public static SettingController getInstance(Context context) {
        // The services are created only on the first call, with that call's context. Later calls
        // only update the base context. The observer's Handler is also created then, on the
        // calling thread, which needs a Looper.
        SettingController.setContext(context);
        if (SettingController.sInstance == null) {
            SettingController.sInstance = new SettingController();
            SettingController.sSettingService = new SettingService(getContext());
            SettingController.sSystemPropertyService = new SystemPropertyService(getContext());
        }
        return SettingController.sInstance;
    }

    /**
     * Set OnSettingListener to be used for catching setting changes.
     *
     * @param onSettingListener Listener to be invoked by the library for any changes in the setting.
     */
    public void registerSettingListener(OnSettingListener onSettingListener) {
        this.mOnSettingListener = onSettingListener;
        // Unregistering first keeps repeated registration from adding the same observer twice.
        // Unregistering an observer that is not registered is not an error here.
        getContext().getContentResolver().unregisterContentObserver(settingContentObserver);
        // With notifyForDescendants true, changes under child URIs of the settings URI also
        // trigger the observer.
        getContext().getContentResolver().registerContentObserver(ContentProviderContractSetting.CONTENT_URI,
                true, settingContentObserver);
    }

    /**
     * Removes the setting listener and stops observing setting changes.
     */
    public void unRegisterSettingListener() {
        this.mOnSettingListener = null;
        getContext().getContentResolver().unregisterContentObserver(settingContentObserver);
    }

    /**
     * Listener for any FokusOn server system settings changes that
     * has impact on the users FokusOn browsing experience
     *
     * @param onServerPropertyListener Listener to be invoked for server property changes.
     */
    public void registerOnAgeRatingListener(OnServerPropertyListener onServerPropertyListener) {
        this.mOnServerPropertyListener = onServerPropertyListener;
    }

    public void unRegisterOnAgeRatingListener() {
        this.mOnServerPropertyListener = null;
    }

    /**
     * Updates any new settings to the storage.
     * @param setting Setting object to be stored.
     */
    public void update(Setting setting) {
        SettingController.sSettingService.updateSetting(setting);
    }

    /**
     * Returns the stored settings.
     *
     * @return Setting object.
     */
    public Setting getSetting() {
        return SettingController.sSettingService.getSetting();
    }

    /**
     * Loads the list of age rating designations
     */
    public List<String> loadAndGetAgeRatings() {
        // The cached list is returned and reported at once; the server result can only arrive
        // later through the listener.
        final List<String> cachedAgeRatingList = SettingController.sSystemPropertyService.get("custom.property.ageRating.ageLevels", new ArrayList<String>());
        if (mOnServerPropertyListener != null) {
            mOnServerPropertyListener.onSettingsAgeRatingListUpdated(cachedAgeRatingList);
        }
        // Unlike the parental lock property, this syncs on every call, with no time limit.
        sSystemPropertyService.syncPropertyCustomFromServer(new SystemPropertyService.OnCustomPropertyListener() {
            @Override
            public void onCustomPropertiesLoaded(HttpPropertyCustomResponse httpPropertyCustomResponse) {
                List<String> freshAgeRatings = new ArrayList<String>();
                for (String ageRating : httpPropertyCustomResponse.getAgeRatingAgeLevels()) {
                    freshAgeRatings.add(ageRating);
                }
                // The fresh list is reported only if it differs from the cache. For example,
                // cached [7, 15] and fresh [7, 15] gives no callback, while fresh [7] or
                // [7, 15, 18] does. A sync failure is ignored.
                if (!cachedAgeRatingList.equals(freshAgeRatings) &&
                        SettingController.this.mOnServerPropertyListener != null) {
                    SettingController.this.mOnServerPropertyListener.onSettingsAgeRatingListUpdated(freshAgeRatings);
                }
            }

            @Override
            public void onCustomPropertiesFailed(VolleyError error) {

            }
        });

        return cachedAgeRatingList;
    }

    /**
     * Loads sync package property custom parental lock value
     */
    public boolean loadCanOverwriteParentalLocks() {
        // The cached value is returned and reported first; a differing server value is reported
        // later through the listener.
        final boolean cachedCanOverwriteParentalLocks = SettingController.sSystemPropertyService.get("customer.can.overwrite.parental.lock", false);
        if (mOnServerPropertyListener != null) {
            mOnServerPropertyListener.onSettingsCanOverwriteChannelLocks(cachedCanOverwriteParentalLocks);
        }
        // Do sync from server with time intervals of 15 minutes
        if (sLastSyncTimestamp + (15 * 60 * 1000) < System.currentTimeMillis()) {
            // The sync is throttled to once per 900000 ms (15 × 60 × 1000), shared by all callers.
            // The timestamp is set before the request, so a failed sync also waits the full
            // interval.
            sLastSyncTimestamp = System.currentTimeMillis();
            sSystemPropertyService.syncPropertySystemFromServer(new SystemPropertyService.OnSystemPropertyListener() {
                @Override
                public void onSystemPropertiesLoaded(HttpPropertySystemResponse httpPropertySystemResponse) {
                    if (cachedCanOverwriteParentalLocks != httpPropertySystemResponse.isCustomerCanOverwriteParentalLock() && SettingController.this.mOnServerPropertyListener != null) {
                        SettingController.this.mOnServerPropertyListener.onSettingsCanOverwriteChannelLocks(httpPropertySystemResponse.isCustomerCanOverwriteParentalLock());
                    }
                }

                @Override
                public void onSystemPropertiesFailed(VolleyError error) {

                }
            });
        }

        return cachedCanOverwriteParentalLocks;
    }

    /**
     * Load the url from the RequestService.
     *
     * @param onSettingRequestServiceCallback Callback to be invoked with the routing result.
     */
    public void loadRequestRoutingData(OnSettingRequestServiceCallback onSettingRequestServiceCallback) {
        Setting setting = SettingController.sSettingService.getSetting();
        String routingUrl = setting.getRedirectRouterUrl();
        Log.d(TAG, "onSettingRequestServiceResponse - url: " + setting.getRedirectRouterUrl() + setting.getPortalClientUrl());
        // Only the latest callback is kept. A second call before the response replaces it, and
        // each callback is cleared after it has been called once.
        this.mOnSettingRequestServiceCallback = onSettingRequestServiceCallback;
        // A null routing URL would throw here. An empty one means no routing: the callback is told
        // the portal URL is loaded, without a request.
        if (!routingUrl.equals("")) {
            SettingController.sSettingService.loadRequestRoutingUrl(createLoadRequestRoutingUrlSuccessListener(), createLoadRequestRoutingUrlFailureListener());
        } else if (this.mOnSettingRequestServiceCallback != null) {
            Log.d(TAG, "onSettingRequestServiceResponse 4");
            this.mOnSettingRequestServiceCallback.onSettingRequestServiceResponse(NetworkStatus.SUCCESS, "", true);
            mOnSettingRequestServiceCallback = null;
        }
    }

    private GsonRequest.SuccessListener<HttpRoutingResponse, HttpRoutingRequest> createLoadRequestRoutingUrlSuccessListener() {

        return new GsonRequest.SuccessListener<HttpRoutingResponse, HttpRoutingRequest>() {
            @Override
            public void onResponse(HttpRoutingResponse httpRoutingResponse, HttpRoutingRequest httpRoutingRequest) {
                Setting setting = SettingController.sSettingService.getSetting();
                // Status 0 means the routing response carries a usable host. Any other status
                // leaves the portal URL unchanged.
                if (httpRoutingResponse.getStatus() == 0) {
                    // If the stored portal URL does not contain the new host, the user is logged
                    // out before the URL changes to the other host.
                    if (!setting.getPortalClientUrl().contains(httpRoutingResponse.getFokusonHost())) {
                        UserController.getInstance(BaseController.getContext()).logout();
                        setting = SettingController.sSettingService.getSetting();
                        Log.d(TAG, "onSettingRequestServiceResponse - LOGOUT");
                    }
                    setting.setPortalClientUrlModified(true);
                    // The parts are joined with no separator added, so protocol, host and path
                    // must carry their own delimiters.
                    setting.setPortalClientUrl(httpRoutingResponse.getProtocol() + httpRoutingResponse.getFokusonHost() +
                            httpRoutingResponse.getPath());
                }
                // The setting is saved even for a non-zero status; the only change then is what
                // getSetting returned.
                SettingController.sSettingService.updateSetting(setting);
                if (SettingController.this.mOnSettingRequestServiceCallback != null) {
                    Log.d(TAG, "onSettingRequestServiceResponse 5");
                    // The network status is always SUCCESS here, and the boolean reports whether
                    // routing returned status 0.
                    SettingController.this.mOnSettingRequestServiceCallback.onSettingRequestServiceResponse(NetworkStatus.SUCCESS, httpRoutingResponse.getErrormessage(), httpRoutingResponse.getStatus() == 0 ? true : false);
                    Log.d(TAG, "onSettingRequestServiceResponse 6: " + SettingController.sSettingService.getSetting().getPortalClientUrl());
                }
                SettingController.this.mOnSettingRequestServiceCallback = null;
            }
        };
    }

    private Response.ErrorListener createLoadRequestRoutingUrlFailureListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (SettingController.this.mOnSettingRequestServiceCallback != null) {
                    Log.d(TAG, "onSettingRequestServiceResponse 6");
                    Setting setting = SettingController.sSettingService.getSetting();
                    String portalClientUrl = setting.getPortalClientUrl();
                    // On failure the callback reports whether a non-empty portal URL is already
                    // stored, so the caller can go on with the earlier URL.
                    boolean callbackRet = (portalClientUrl == null || "".equals(portalClientUrl)) ? false : true;
                    SettingController.this.mOnSettingRequestServiceCallback.onSettingRequestServiceResponse(VolleyService.getVolleyErrorNetworkStatus(error), "", callbackRet);
                    SettingController.this.mOnSettingRequestServiceCallback = null;
                }
            }
        };
    }


    /**
     * ContentObserver for any settings changes, notifying the
     * registered setting listener with the current settings.
     */
    ContentObserver settingContentObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange, Uri uri) {
            // The settings are re-read from storage on each change, rather than using the changed
            // URI.
            super.onChange(selfChange);
            if (SettingController.this.mOnSettingListener != null) {
                SettingController.this.mOnSettingListener.onSettingsChanged(SettingController.sSettingService.getSetting());
            }
        }
    };

    /**
     * Listener that contains call backs available form SettingController.
     *
     */
    public interface OnSettingListener {

        void onSettingsChanged(Setting setting);
    }

    /**
     * Listener that contains call backs available from SettingController for any
     * Settings in the server that has an impact on UI behaviour in the Fokuson browsing experience
     *
     */
    public interface OnServerPropertyListener {

        void onSettingsAgeRatingListUpdated(List<String> ageRatings);

        void onSettingsCanOverwriteChannelLocks(boolean value);
    }

    /**
     * Listener that contains onSettingRequestServicResponse call back.
     *
     */
    public interface OnSettingRequestServiceCallback {

        void onSettingRequestServiceResponse(NetworkStatus networkStatus, String errorMessage, boolean portalClientUrlLoaded);
    }

    /**
     * The file name is passed on to the setting service, which loads the mapping from it.
     */
    public Map<String, String> getStreamSubtitleMappings(){
        return sSettingService.getAssetProperty("streamsubtitlemapping.json");
    }

    public Map<String, String> getStreamAudioTrackMappings(){
        return sSettingService.getAssetProperty("streamaudiomapping.json");
    }

    public interface MappingCallback {
        void onMappingsLoaded(Map<String, String> streamSubtitleMappings);
    }
}
