/*
 * Builds the app's effective Setting by merging the row stored behind a content provider with
 * string resources from a client package whose name is found by reflection when the class loads.
 * getSetting reads the stored row, then for each field either keeps the stored value or replaces
 * it with a resource value, following a separate rule per field. When a required resource is
 * missing, the result is an EndpointServiceException. Boolean feature flags come only from
 * resources and are cached in static fields shared by all instances: the first getSetting call
 * fills them and sets the bootstrap flag at its end, and later calls reuse them until
 * resetBootstrap. The class also writes settings back through the same provider, queues a Volley
 * GET to the redirect router URL, and parses JSON string maps from assets.
 */
package com.evlazo.android.fokusonlibrary.service;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evlazo.android.fokusonlibrary.access.contentprovider.FokusOnContentProvider;
import com.evlazo.android.fokusonlibrary.access.http.GsonRequest;
import com.evlazo.android.fokusonlibrary.access.http.VolleyQueueSingleton;
import com.evlazo.android.fokusonlibrary.access.model.ContentProviderContractSetting;
import com.evlazo.android.fokusonlibrary.access.model.HttpRoutingRequest;
import com.evlazo.android.fokusonlibrary.access.model.HttpRoutingResponse;
import com.evlazo.android.fokusonlibrary.model.EndpointServiceException;
import com.evlazo.android.fokusonlibrary.model.RenderingMethod;
import com.evlazo.android.fokusonlibrary.model.Setting;
import com.evlazo.android.fokusonlibrary.transformer.SettingTransformer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class SettingService extends BaseService {
    private static final String TAG = SettingService.class.getSimpleName();
    /**
     * Resolved once at class load, and used by every resource lookup below as the package to
     * search. It must stay declared after TAG: static initializers run in text order, and
     * initPackageDefinition logs with TAG, which would still be null if the two were swapped.
     */
    public static final String PACKAGE_DEFINITION = initPackageDefinition();
    /**
     * Set at the end of each successful getSetting call and cleared by resetBootstrap. While it is
     * true, each boolean flag getter returns its static field instead of reading resources. It is
     * static, so every SettingService instance shares this state.
     */
    private static boolean sSettingBootstrapped = false;
    /**
     * Defaults to true to match what isAllowMobileAccess returns when its resource is absent. The
     * flags below default to false for the same reason, so the cache agrees with the fallback
     * either way.
     */
    private static boolean sAllowMobileAccess = true;
    private static boolean sNpvrEnabledInApp = false;
    private static boolean sNpvrPlaybackEnabled = false;
    private static boolean sParentalLocksEnabled = false;
    private static boolean sShowFairWarningEnabledInApp = false;
    private static boolean sAutomaticSubtitleSelectionEnabled = false;
    private static boolean sSubtitlesEnabled = false;
    private static boolean sFavoritesEnabled = false;
    private static boolean sWidgetPortalCallbackClosedCaptionEnabled = false;
    private static boolean sWidgetPortalCallbackSubtitlesEnabled = false;
    private static boolean sVodEnabled = false;
    /**
     * Written by isPortalUrlModified on each getSetting call. It mirrors the stored modified flag,
     * not a resource.
     */
    private static boolean sPortalUrlModified = false;
    private static boolean sRenderingMethodModified = false;
    private static boolean sDeviceModelSubtypeDetection = false;

    private Context mContext;
    /**
     * One transformer per service instance. It converts a Setting to ContentValues for writes and
     * reads a Setting out of provider cursors.
     */
    private SettingTransformer mSettingTransformer;

    public SettingService(Context context) {
        mContext = context;
        mSettingTransformer = new SettingTransformer();
    }

    public void updateSetting(Setting setting) {
        ContentValues values = mSettingTransformer.settingToContentValues(setting);
        // No selection or arguments are passed, so the provider alone decides which rows the
        // update touches.
        mContext.getContentResolver().update(ContentProviderContractSetting.CONTENT_URI, values, null, null);
    }

    /**
     * Each call queries the provider afresh. String and numeric fields are resolved again on every
     * call, while boolean flags come from the static cache after the first completed call.
     */
    public Setting getSetting() {
        Cursor cursor = mContext.getContentResolver().query(ContentProviderContractSetting.CONTENT_URI, ContentProviderContractSetting.SETTING_PROJECTION, null, null, null);
        Setting setting = mSettingTransformer.cursorToSetting(cursor);
        cursor.close();

        // The order matters for the boolean flags. They test sSettingBootstrapped, which becomes
        // true only after all of them have run, so the first call reads resources and later calls
        // hit the cache.
        setting.setPortalClientUrl(getPortalClientBaseUrl(setting));
        setting.setPortalClientSubPage(getPortalClientSubPage(setting));
        // This and the other boolean setters ignore what the stored row holds; their values come
        // solely from resources or the static cache.
        setting.setAllowMobileNetworkAccess(isAllowMobileAccess());
        setting.setDrmCasId(getDrmCasId(setting));
        setting.setDrmCasUrl(getDrmCasUrl(setting));
        setting.setDrmCasPort(getDrmCasPort(setting));
        setting.setNpvrEnabledInApp(isNpvrEnabled());
        setting.setNpvrPlaybackEnabled(isNpvrPlayoutEnabled());
        setting.setParentalLocksEnabled(isParentalLocksEnabled());
        setting.setShowFairWarningEnabledInApp(isFairWarningEnabled());
        setting.setAutomaticSubtitleSelectionEnabled(isAutomaticSubtitleSelectionEnabled());
        setting.setSubtitlesEnabled(isSubtitlesEnabled());
        setting.setRenderingMethod(getRenderingMethod(setting));
        setting.setFavoritesEnabled(isFavoritesEnabled());
        setting.setWidgetPortalCallbackClosedCaptionEnabled(isWidgetPortalCallbackClosedCaptionEnabled());
        setting.setWidgetPortalCallbackSubtitlesEnabled(isWidgetPortalCallbackSubtitlesEnabled());
        setting.setVodEnabledInApp(isVodEnabled());
        setting.setFoMediaPlayerVideoDecoder(getVideoDecoder(setting));
        setting.setFoMediaPlayerAudioDecoder(getAudioDecoder(setting));
        setting.setRedirectRouterUrl(getRedirectRouterUrl(setting));
        setting.setPortalClientUrlModified(isPortalUrlModified(setting));
        setting.setChromecastId(getChromecastId(setting));
        setting.setNativeUIlangauage(getNativeUILanguage(setting));
        setting.setDeviceModelSubtypeDetection(isDeviceModelSubtypeDetectionEnabled());

        // Reached only when no getter above threw. If one raises EndpointServiceException, the
        // flag stays false and the next call reads the resources again.
        sSettingBootstrapped = true;
        return setting;
    }

    /**
     * Makes the next getSetting re-read the boolean resources. A cached static value is
     * overwritten only when its resource exists.
     */
    public void resetBootstrap() {
        sSettingBootstrapped = false;
    }

    public static String initPackageDefinition() {
        try {
            // Loads the class by name through the content provider's class loader, so that class
            // must be packaged in the same app. The field is read with a null receiver, which only
            // works for a static field.
            Class<?> definitionClass = FokusOnContentProvider.class.getClassLoader().loadClass("client.provider.PackageDefinition");
            Field field = definitionClass.getDeclaredField("PACKAGE_DEFINITION");
            return field.get(null).toString();
        } catch (ClassNotFoundException e) {
            Log.e(TAG, "Exception", e);
        } catch (NoSuchFieldException e) {
            Log.e(TAG, "Exception", e);
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "Exception", e);
        } catch (IllegalAccessException e) {
            Log.e(TAG, "Exception", e);
        }
        // Reached after any of the four caught failures, each already logged. This fallback
        // package is then searched for every resource.
        return "com.evlazo.android";
    }

    private String getPortalClientBaseUrl(Setting setting) {
        String portalClientUrl = setting.getPortalClientUrl();
        // The stored URL is kept only when it is non-empty and isPortalClientUrlModified is true.
        // For example, a stored URL whose modified flag is false is replaced by the resource
        // value.
        if (
            "".equals(portalClientUrl) ||
            portalClientUrl == null ||
            !setting.isPortalClientUrlModified()
        ) {
            try {
                // getIdentifier returns 0 for a missing resource, and getString(0) throws. An
                // absent resource therefore ends in the EndpointServiceException below, and the
                // same pattern applies to every try block in this class.
                int id = mContext.getResources().getIdentifier("url_base_client_portal", "string", PACKAGE_DEFINITION);
                portalClientUrl = mContext.getString(id);
            } catch (Exception e) {
                throw new EndpointServiceException("No string resource url_base_client_portal defined in String.xml");
            }
        }

        return portalClientUrl;
    }
    
    private boolean isPortalUrlModified(Setting setting) {
        // Assigns and returns in one expression, recording the stored modified flag in the static
        // field.
        return sPortalUrlModified = setting.isPortalClientUrlModified();
    }

    private String getPortalClientSubPage(Setting setting) {
        String portalClientSubPage = setting.getPortalClientSubPage();
        // Unlike the portal URL, this checks the general isSettingsModified flag.
        if (
            "".equals(portalClientSubPage) ||
            portalClientSubPage == null ||
            !setting.isSettingsModified()
        ) {
            try {
                int id = mContext.getResources().getIdentifier("subpage_widget_portal", "string", PACKAGE_DEFINITION);
                portalClientSubPage = mContext.getString(id);
            } catch (Exception e) {
                throw new EndpointServiceException("No string resource subpage_widget_portal defined in String.xml");
            }
        }

        return portalClientSubPage;
    }

    private String getDrmCasUrl(Setting setting) {
        String drmCasUrl = setting.getDrmCasUrl();

        // When settings are marked modified, only null triggers the fallback, so a stored empty
        // string is kept.
        if (
                drmCasUrl == null ||
                !setting.isSettingsModified()
        ) {
            //drmCasUrl was not found, or no prefs flag for it was set, then fetch from our local app
            Log.v(TAG, "No drmCasUrl url found - fetch it from the client...");

            try {
                int id = mContext.getResources().getIdentifier("drm_cas_url", "string", PACKAGE_DEFINITION);
                drmCasUrl = mContext.getString(id);
            } catch (Exception e) {
                throw new EndpointServiceException("No string resource drm_cas_url defined in String.xml");
            }
        }

        return drmCasUrl;
    }

    private int getDrmCasPort(Setting setting) {
        int drmCasPort = setting.getDrmCasPort();

        // Zero means no port is stored. A stored port is also discarded when settings are not
        // marked modified.
        if (
                drmCasPort == 0 ||
                !setting.isSettingsModified()
        ) {
            try {
                int id = mContext.getResources().getIdentifier("drm_cas_port", "string", PACKAGE_DEFINITION);
                String port = mContext.getString(id);
                // An empty resource falls back to port 80. For example, "" yields 80 and "8080"
                // yields 8080.
                if (port.equals("")){
                    port = "80"; //default port if not set
                }
                // A non-numeric value throws NumberFormatException, which the catch below also
                // turns into EndpointServiceException.
                drmCasPort = Integer.parseInt(port);
            } catch (Exception e) {
                throw new EndpointServiceException("No string resource drm_cas_port defined in String.xml");
            }
        }

        return drmCasPort;
    }

    private String getDrmCasId(Setting setting) {
        String drmCasId = setting.getDrmCasId();
        // There is no modified check here: any non-empty stored id wins over the resource.
        if (
            "".equals(drmCasId) ||
            drmCasId == null
        ) {
            try {
                int id = mContext.getResources().getIdentifier("drm_cas_id", "string", PACKAGE_DEFINITION);
                drmCasId = mContext.getString(id);
            } catch (Exception e) {
                throw new EndpointServiceException("No string resource drm_cas_id defined in String.xml");
            }
        }

        return drmCasId;
    }

    private String getRedirectRouterUrl(Setting setting) {
        String redirectRouterUrl = setting.getRedirectRouterUrl();
        // As with the CAS id, any non-empty stored URL is used regardless of the modified flags.
        if (
            "".equals(redirectRouterUrl) ||
            redirectRouterUrl == null
        ) {
            try {
                int id = mContext.getResources().getIdentifier("url_request_router", "string", PACKAGE_DEFINITION);
                redirectRouterUrl = mContext.getString(id);
            } catch (Exception e) {
                throw new EndpointServiceException("No string resource url_request_router defined in String.xml");
            }
        }

        return redirectRouterUrl;
    }

    private int getVideoDecoder(Setting setting) {
        int videoDecoder = setting.getFoMediaPlayerVideoDecoder();
        // Zero means no decoder is stored. Any non-zero stored value is kept without consulting
        // resources.
        if (videoDecoder == 0) {
            //videoDecoder was not found, then fetch from our local app
            Log.v(TAG, "No videoDecoder definition found - fetch it from the client...");

            try {
                int id = mContext.getResources().getIdentifier("decoder_video", "string", PACKAGE_DEFINITION);
                // The resource must parse as an integer. A missing or non-numeric value ends in
                // EndpointServiceException.
                videoDecoder = Integer.parseInt(mContext.getString(id));
            } catch (Exception e) {
                throw new EndpointServiceException("No string resource decoder_video defined in String.xml");
            }
        }
        return videoDecoder;
    }

    private int getAudioDecoder(Setting setting) {
        int audioDecoder = setting.getFoMediaPlayerAudioDecoder();
        // Same rule as the video decoder: only zero triggers the resource lookup.
        if (audioDecoder == 0) {
            //audioDecoder was not found, then fetch from our local app
            Log.v(TAG, "No audioDecoder definition found - fetch it from the client...");

            try {
                int id = mContext.getResources().getIdentifier("decoder_audio", "string", PACKAGE_DEFINITION);
                audioDecoder = Integer.parseInt(mContext.getString(id));
            } catch (Exception e) {
                throw new EndpointServiceException("No string resource decoder_audio defined in String.xml");
            }
        }

        return audioDecoder;
    }

    private boolean isAllowMobileAccess() {
        if (sSettingBootstrapped) {
            return sAllowMobileAccess;
        }

        int id = mContext.getResources().getIdentifier("allow_mobile_network_access", "string", PACKAGE_DEFINITION);
        if (id != 0) {
            // This comparison is case-sensitive, unlike the other flags. "TRUE" gives false here
            // but true for a flag such as npvr_enabled.
            return sAllowMobileAccess = "true".equals(mContext.getString(id));
        }

        // A missing resource means mobile access is allowed, and the static field keeps its true
        // default.
        return true;
    }

    private boolean isNpvrEnabled() {
        if (sSettingBootstrapped) {
            return sNpvrEnabledInApp;
        }

        int id = mContext.getResources().getIdentifier("npvr_enabled", "string", PACKAGE_DEFINITION);
        if (id != 0) {
            // Any value other than "true" in some letter case, such as "yes" or "1", reads as
            // false.
            return sNpvrEnabledInApp = "true".equalsIgnoreCase(mContext.getString(id));
        }

        // A missing resource means the feature is disabled. The remaining flag getters follow this
        // same cache, lookup and default pattern.
        return false;
    }

    private boolean isNpvrPlayoutEnabled() {
        if (sSettingBootstrapped) {
            return sNpvrPlaybackEnabled;
        }

        int id = mContext.getResources().getIdentifier("npvr_playout_enabled", "string", PACKAGE_DEFINITION);
        if (id != 0) {
            return sNpvrPlaybackEnabled = "true".equalsIgnoreCase(mContext.getString(id));
        }

        return false;
    }

    private boolean isFairWarningEnabled() {
        if (sSettingBootstrapped) {
            return sShowFairWarningEnabledInApp;
        }

        int id = mContext.getResources().getIdentifier("ooh_fair_warning_enabled", "string", PACKAGE_DEFINITION);
        if (id != 0) {
            return sShowFairWarningEnabledInApp = "true".equalsIgnoreCase(mContext.getString(id));
        }

        return false;
    }

    private boolean isAutomaticSubtitleSelectionEnabled() {
        if (sSettingBootstrapped) {
            return sAutomaticSubtitleSelectionEnabled;
        }

        int id = mContext.getResources().getIdentifier("enable_automatic_subtitle_selection", "string", PACKAGE_DEFINITION);
        if (id != 0) {
            return sAutomaticSubtitleSelectionEnabled = "true".equalsIgnoreCase(mContext.getString(id));
        }

        return false;
    }

    private boolean isSubtitlesEnabled() {
        if (sSettingBootstrapped) {
            return sSubtitlesEnabled;
        }

        int id = mContext.getResources().getIdentifier("enable_subtitles", "string", PACKAGE_DEFINITION);
        if (id != 0) {
            return sSubtitlesEnabled = "true".equalsIgnoreCase(mContext.getString(id));
        }

        return false;
    }

    private RenderingMethod getRenderingMethod(Setting setting) {
        RenderingMethod renderingMethod = setting.getRenderingMethod();
        if (
            renderingMethod == null ||
            "".equals(renderingMethod) ||
            !setting.isSettingsModified()
        ) {
            // Unlike the boolean flags, a missing rendering_method resource is an error rather
            // than a default.
            int id = mContext.getResources().getIdentifier("rendering_method", "string", PACKAGE_DEFINITION);
            if (id != 0) {
                String name = mContext.getString(id);

                // Matching ignores case, so "hybrid_full" selects HYBRID_FULL. A name that matches
                // none of the listed constants falls back to AUTOMATIC.
                if (name.equalsIgnoreCase(RenderingMethod.AUTOMATIC.name())) {
                    renderingMethod = RenderingMethod.AUTOMATIC;
                } else if (name.equalsIgnoreCase(RenderingMethod.HYBRID.name())) {
                    renderingMethod = RenderingMethod.HYBRID;
                } else if (name.equalsIgnoreCase(RenderingMethod.NATIVE.name())) {
                    renderingMethod = RenderingMethod.NATIVE;
                } else if (name.equalsIgnoreCase(RenderingMethod.HYBRID_FULL.name())) {
                    renderingMethod = RenderingMethod.HYBRID_FULL;
                } else if (name.equalsIgnoreCase(RenderingMethod.HYBRID_FULL_TEST.name())) {
                    renderingMethod = RenderingMethod.HYBRID_FULL_TEST;
                } else if (name.equalsIgnoreCase(RenderingMethod.AUTOMATIC_APILEVEL21.name())) {
                    renderingMethod = RenderingMethod.AUTOMATIC_APILEVEL21;
                } else if (name.equalsIgnoreCase(RenderingMethod.HYBRID_FULL_APILEVEL21.name())) {
                    renderingMethod = RenderingMethod.HYBRID_FULL_APILEVEL21;
                } else {
                    renderingMethod = RenderingMethod.AUTOMATIC;
                }

            } else {
                throw new EndpointServiceException("No string resource rendering_method defined in String.xml");
            }
        }

        return renderingMethod;
    }

    private boolean isParentalLocksEnabled() {
        if (sSettingBootstrapped) {
            return sParentalLocksEnabled;
        }

        int id = mContext.getResources().getIdentifier("parental_control_enabled", "string", PACKAGE_DEFINITION);
        if (id != 0) {
            return sParentalLocksEnabled = "true".equalsIgnoreCase(mContext.getString(id));
        }

        return false;
    }

    private boolean isFavoritesEnabled() {
        if (sSettingBootstrapped) {
            return sFavoritesEnabled;
        }

        int id = mContext.getResources().getIdentifier("favorites_enabled", "string", PACKAGE_DEFINITION);
        if (id != 0) {
            return sFavoritesEnabled = "true".equalsIgnoreCase(mContext.getString(id));
        }

        return false;
    }

    private boolean isWidgetPortalCallbackClosedCaptionEnabled() {
        if (sSettingBootstrapped) {
            return sWidgetPortalCallbackClosedCaptionEnabled;
        }

        int id = mContext.getResources().getIdentifier("widget_portal_callback_closed_caption_enabled", "string", PACKAGE_DEFINITION);
        if (id != 0) {
            return sWidgetPortalCallbackClosedCaptionEnabled = "true".equalsIgnoreCase(mContext.getString(id));
        }

        return false;
    }

    private boolean isWidgetPortalCallbackSubtitlesEnabled() {
        if (sSettingBootstrapped) {
            return sWidgetPortalCallbackSubtitlesEnabled;
        }

        int id = mContext.getResources().getIdentifier("widget_portal_callback_subtitles_enabled", "string", PACKAGE_DEFINITION);
        if (id != 0) {
            return sWidgetPortalCallbackSubtitlesEnabled = "true".equalsIgnoreCase(mContext.getString(id));
        }

        return false;
    }

    private boolean isVodEnabled() {
        if (sSettingBootstrapped) {
            return sVodEnabled;
        }

        int id = mContext.getResources().getIdentifier("vod_enabled", "string", PACKAGE_DEFINITION);
        if (id != 0) {
            return sVodEnabled = "true".equalsIgnoreCase(mContext.getString(id));
        }

        return false;
    }

    private String getChromecastId(Setting setting) {
        String chromecastId = setting.getChromecastId();
        // A non-empty stored id is kept regardless of the modified flags. Without one, a missing
        // resource throws.
        if (
                chromecastId == null ||
                chromecastId.equals("")
        ) {
            //chromecastId was not found, then fetch from our local app
            Log.v(TAG, "No chromecast_application_id found - fetch it from the client...");

            try {
                int id = mContext.getResources().getIdentifier("chromecast_application_id", "string", PACKAGE_DEFINITION);
                chromecastId = mContext.getString(id);
            } catch (Exception e) {
                throw new EndpointServiceException("No string resource chromecast_application_id defined in String.xml");
            }
        }

        return chromecastId;
    }

    private String getNativeUILanguage(Setting setting) {
        String language = setting.getNativeUIlangauage();

        if (language == null || language.equals("") ) {
            Log.v(TAG, "No native language id found - fetch it from the client...");

            int id = mContext.getResources()
                            .getIdentifier("native_ui_language", "string", PACKAGE_DEFINITION);
            // A missing native_ui_language resource is tolerated. The method then returns the
            // stored null or empty value instead of throwing.
            if (id != 0) {
               language = mContext.getString(id);
            }
        }

        return language;
    }

    public void loadRequestRoutingUrl(GsonRequest.SuccessListener<HttpRoutingResponse, HttpRoutingRequest> successListener,
            Response.ErrorListener errorListener) {
        // getSetting performs a full provider read and resource resolution, and it also marks the
        // settings as bootstrapped. Calling this method therefore fills the flag cache as a side
        // effect.
        String url = getSetting().getRedirectRouterUrl();

        HttpRoutingRequest httpRoutingRequest = new HttpRoutingRequest();
        httpRoutingRequest.setUrl(url);
        // Built as a GET with HttpRoutingResponse.class as the response type and an empty header
        // map. The caller's success and error listeners are passed straight to the request.
        GsonRequest request = new GsonRequest<>(
                Request.Method.GET,
                httpRoutingRequest,
                HttpRoutingResponse.class,
                successListener,
                errorListener,
                new HashMap<String, String>(),
                null
        );

        // Queued on the shared Volley queue, so this method returns at once and the outcome
        // reaches the listeners later.
        VolleyQueueSingleton.getInstance(mContext).getRequestQueue().add(request);
    }

    public Map<String, String> getAssetProperty(String name) {
        Map<String, String> configurationProperties = new HashMap<>();

        try {
            InputStream is = mContext.getResources().getAssets().open(name, AssetManager.ACCESS_BUFFER);
            Reader reader = new InputStreamReader(is, "UTF-8");
            // The asset must hold a JSON object whose values are strings, such as {"key":"value"},
            // which is read into a string-to-string map.
            Type stringStringMap = new TypeToken<Map<String, String>>(){}.getType();
            configurationProperties = new Gson().fromJson(reader, stringStringMap);
            reader.close();
        } catch (UnsupportedEncodingException e) {
            Log.d(TAG, "Could not encode stream", e);
        } catch (IOException e) {
            // A missing asset is only logged, and the caller receives the empty map created above.
            Log.d(TAG, "Warning: no configuration file in assets", e);
        }

        return configurationProperties;
    }

    private boolean isDeviceModelSubtypeDetectionEnabled() {
        if (sSettingBootstrapped) {
            return sDeviceModelSubtypeDetection;
        }

        int id = mContext.getResources().getIdentifier("detect_device_model_subtype", "string", PACKAGE_DEFINITION);
        if (id != 0) {
            return sDeviceModelSubtypeDetection = "true".equalsIgnoreCase(mContext.getString(id));
        }

        return false;
    }
}
