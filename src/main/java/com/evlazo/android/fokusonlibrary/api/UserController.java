/*
 * Coordinates user sign-in, sign-out, profile settings and product subscriptions through one
 * shared instance whose services are static and built on the first getInstance call. Login is a
 * chain of asynchronous requests. Authentication stores the server version read from a response
 * header. Device registration then picks its device identifier and its next step from that stored
 * version. The chain ends either by loading the active profile or by reporting success to the
 * login listener directly, and failures in authentication, registration or device update all go
 * through one error listener that may log out and ask for user action.
 */
package com.evlazo.android.fokusonlibrary.api;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.evlazo.android.fokusonlibrary.access.http.CustomErrorListener;
import com.evlazo.android.fokusonlibrary.access.http.GsonRequest;
import com.evlazo.android.fokusonlibrary.access.http.NetworkStatus;
import com.evlazo.android.fokusonlibrary.access.http.VolleyQueueSingleton;
import com.evlazo.android.fokusonlibrary.access.http.VolleyService;
import com.evlazo.android.fokusonlibrary.access.model.HttpBaseResponse;
import com.evlazo.android.fokusonlibrary.access.model.HttpCustomerAuthRequest;
import com.evlazo.android.fokusonlibrary.access.model.HttpCustomerAuthResponse;
import com.evlazo.android.fokusonlibrary.access.model.HttpForgotPasswordRequest;
import com.evlazo.android.fokusonlibrary.access.model.HttpForgotPasswordResponse;
import com.evlazo.android.fokusonlibrary.access.model.HttpProductSubscriptionRequest;
import com.evlazo.android.fokusonlibrary.access.model.HttpProductSubscriptionResponse;
import com.evlazo.android.fokusonlibrary.access.model.HttpProfileActiveRequest;
import com.evlazo.android.fokusonlibrary.access.model.HttpProfileActiveResponse;
import com.evlazo.android.fokusonlibrary.access.model.HttpProfileActiveUpdateSettingRequest;
import com.evlazo.android.fokusonlibrary.access.model.HttpProfileActiveUpdateSettingResponse;
import com.evlazo.android.fokusonlibrary.access.model.HttpRegisterRequest;
import com.evlazo.android.fokusonlibrary.access.model.HttpRegisterResponse;
import com.evlazo.android.fokusonlibrary.access.model.HttpUpdateDeviceRequest;
import com.evlazo.android.fokusonlibrary.access.model.HttpUpdateDeviceResponse;
import com.evlazo.android.fokusonlibrary.model.Product;
import com.evlazo.android.fokusonlibrary.model.ProductType;
import com.evlazo.android.fokusonlibrary.model.Setting;
import com.evlazo.android.fokusonlibrary.model.User;
import com.evlazo.android.fokusonlibrary.model.UserAction;
import com.evlazo.android.fokusonlibrary.service.AsyncTaskThreadPool;
import com.evlazo.android.fokusonlibrary.service.ChannelService;
import com.evlazo.android.fokusonlibrary.service.FavoritesService;
import com.evlazo.android.fokusonlibrary.service.NpvrService;
import com.evlazo.android.fokusonlibrary.service.PortalWidgetService;
import com.evlazo.android.fokusonlibrary.service.ProductService;
import com.evlazo.android.fokusonlibrary.service.ProgramService;
import com.evlazo.android.fokusonlibrary.service.SettingService;
import com.evlazo.android.fokusonlibrary.service.UserService;
import com.evlazo.android.fokusonlibrary.transformer.ProductTransformer;
import com.evlazo.android.fokusonlibrary.util.Util;
import com.evlazo.fokuson.mediaplayer.FoMediaPlayer;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserController extends BaseController {

    private final static String TAG = UserController.class.getSimpleName();

    /**
     * Created lazily by getInstance and never reset, so every caller shares this one object and
     * the single listener of each kind it holds.
     */
    private static UserController sInstance;
    private static UserService sUserService;
    private static SettingService sSettingService;

    // caches
    private static ChannelService sChannelService;
    private static ProgramService sProgramService;

    private static NpvrService sNpvrService;

    /**
     * Receives the outcome of forgotPassword; like every listener field here it holds one
     * receiver, replaced by the next register call.
     */
    private OnForgotPasswordListener mOnForgotPasswordListener;

    private static PortalWidgetService sPortalWidgetService;

    /**
     * Told the final outcome of a login attempt: SUCCESS with the user from the registration or
     * profile step, or the mapped network status from a failed step.
     */
    private OnUserLoginListener mUserListener = null;
	/**
	 * Asked for user action when a login step fails with an auth failure or a conflict; see
	 * createLoginErrorListener.
	 */
	private OnUserActionListener mOnUserActionListener = null;
    private OnUserAgeRatingUpdateListener mOnUserAgeRatingUpdateListener;
    private OnUserProfileListener mOnUserProfileListener;
    private OnUserProductsUpdatedListener mOnUserProductsUpdatedListener;

    /**
     * setContext runs on every call, but the services are built only the first time, with whatever
     * getContext() returned then; later calls do not rebuild them.
     */
    public static UserController getInstance(Context context) {
        setContext(context);
        if (sInstance == null) {
            sInstance = new UserController();
            sUserService = new UserService(getContext());
            sSettingService = new SettingService(getContext());

            sChannelService = new ChannelService(getContext());
            sProgramService = new ProgramService(getContext());

            sNpvrService = new NpvrService(getContext());

            sPortalWidgetService = new PortalWidgetService(getContext());
        }
        return sInstance;
    }

    /**
     * Replaces any earlier login listener; there is no list, so registering a second receiver
     * takes over the callbacks from the first.
     */
    public void registerUserLoginListener(OnUserLoginListener listener) {
        this.mUserListener = listener;
    }

    public void unRegisterUserLoginListener() {
        this.mUserListener = null;
    }

	public void registerUserActionListener(OnUserActionListener listener) {
		this.mOnUserActionListener = listener;
	}

	public void unRegisterUserActionListener() {
		this.mOnUserActionListener = null;
	}
	
    public void registerOnUserAgeRatingListener(OnUserAgeRatingUpdateListener onUserAgeRatingUpdateListener) {
        this.mOnUserAgeRatingUpdateListener = onUserAgeRatingUpdateListener;
    }

    public void unRegisterOnUserAgeRatingListener() {
        this.mOnUserAgeRatingUpdateListener = null;
    }

    public void registerOnUserProfileListener(OnUserProfileListener listener) {
        mOnUserProfileListener = listener;
    }

    public void unRegisterOnUserProfileListener() {
        mOnUserProfileListener = null;
    }

    public void registerUserProductsUpdatedListener(OnUserProductsUpdatedListener listener){
        mOnUserProductsUpdatedListener = listener;
    }

    public void unRegisterUserProductsUpdatedListener(){
        mOnUserProductsUpdatedListener = null;
    }

    public void registerOnForgotPasswordListener(OnForgotPasswordListener listener) {
        mOnForgotPasswordListener = listener;
    }

    public void unRegisterOnForgotPasswordListener() {
        mOnForgotPasswordListener = null;
    }

    /**
     * Re-runs authentication for the stored active user with its saved credentials and the saved
     * automatic-login flag; does nothing when no user is active.
     */
    public void validateLogin(FoMediaPlayer foMediaPlayer) {
        Log.d(TAG, "ValidateLogin");
        User user = sUserService.getActiveUser();
        Setting setting = sSettingService.getSetting();
        if (user != null) {
            authenticateUser(user.getUsername(),user.getPassword(),setting.isAutomaticLogin(), foMediaPlayer);
        }
    }

    public boolean validatePassword(String password){
        return sUserService.validatePassword(password);
    }

    /**
     * Starts the same chain as validateLogin with caller-supplied credentials; the result arrives
     * later through the login listener, not as a return value.
     */
    public void login(String username, String password, boolean automaticLogin, FoMediaPlayer foMediaPlayer) {
        authenticateUser(username, password, automaticLogin, foMediaPlayer);
    }

    /**
     * Clears the stored user's credentials, device binding and EPG timestamp, then detaches the
     * active user and resets the stored server version. The setting, caches and portal widget
     * preferences are reset even when no user is active.
     */
    public void logout() {
        User user = sUserService.getActiveUser();
        if(user != null){
            user.setPassword("");
            user.setEpgUpdateTimestamp(0L);
            user.setShowFairWarning(true); // Show fair warning for next user
            user.setAccessKey("");
            user.setDeviceId(0L);
            sUserService.update(user);
        }
        Setting setting = sSettingService.getSetting();
        setting.setActiveUserId(0L);
        // Version 0 is below every threshold this class checks (31400, 31500, 31502), so nothing
        // version-gated runs until a new version is stored from a response header.
        setting.setFokusOnVersion(0L);
        sSettingService.updateSetting(setting);

        clearCache();

        sPortalWidgetService.deleteAllSharedPreferences();
    }

    /**
     * The username is handed to the error listener as its extra value, so a failure reports it
     * back in the email argument, while success reports the email carried on the request.
     */
    public void forgotPassword(String username){
        sUserService.forgotPassword(getContext(), username,
                createForgotPasswordSuccessListener(),
                createCustomerForgotPasswordErrorListener(username));
    }

    private GsonRequest.SuccessListener<HttpForgotPasswordResponse,HttpForgotPasswordRequest> createForgotPasswordSuccessListener(){
        return new  GsonRequest.SuccessListener<HttpForgotPasswordResponse, HttpForgotPasswordRequest>(){

            @Override
            public void onResponse(HttpForgotPasswordResponse httpForgotPasswordResponse, HttpForgotPasswordRequest httpForgotPasswordRequest) {
                Log.d(TAG, "onForgotPasswordResponse: "+httpForgotPasswordResponse);
                if(mOnForgotPasswordListener != null){
                    mOnForgotPasswordListener.onForgotPasswordResend(NetworkStatus.SUCCESS, httpForgotPasswordRequest.getEmail());
                }
            }
        };
    }

    private CustomErrorListener<String> createCustomerForgotPasswordErrorListener(String email){
        return new CustomErrorListener<>(new CustomErrorListener.OnCustomErrorListener<String>() {
            @Override
            public void onError(VolleyError error, String email) {
               Log.d(TAG, "onForgtoPasswordErrorResponse: "+error);
                if(mOnForgotPasswordListener != null){
                    mOnForgotPasswordListener.onForgotPasswordResend(VolleyService.getVolleyErrorNetworkStatus(error), email);
                }
            }
        }, email);
    }

    /**
     * Drops cached channels, programs, recordings and favorites; logout calls it, and it is public
     * so callers can also clear this data without logging out.
     */
    public void clearCache(){
        sChannelService.deleteAllChannels();
        sProgramService.deleteAllPrograms();
        sNpvrService.deleteAllRecordings();
        (new FavoritesService()).deleteAllFavorites(getContext());
    }

    /**
     * Starts the login chain. The same error listener is used for this step, device registration
     * and device update, so a failure in any of them is handled the same way.
     */
    private void authenticateUser(final String username, final String password, final boolean automaticLogin, final FoMediaPlayer foMediaPlayer) {
        sUserService.authenticateUser(getContext(), username, password, automaticLogin, foMediaPlayer,
                createAuthenticationSuccessListener(),
                createLoginErrorListener());
    }

    private GsonRequest.SuccessListener<HttpCustomerAuthResponse,HttpCustomerAuthRequest> createAuthenticationSuccessListener(){
        return  new GsonRequest.SuccessListener<HttpCustomerAuthResponse, HttpCustomerAuthRequest>() {
            @Override
            public void onResponse(HttpCustomerAuthResponse httpCustomerAuthResponse, HttpCustomerAuthRequest httpCustomerAuthRequest) {

                // Runs before registerDevice, which chooses its device identifier from the version
                // this stores.
                updateFokusOnVersion(httpCustomerAuthResponse);

                User user = sUserService.httpCustomerAuthResponseToUser(
                        httpCustomerAuthRequest.getUsername(),
                        httpCustomerAuthRequest.getPassword(),
                        httpCustomerAuthRequest.isAutomaticLogin(),
                        httpCustomerAuthResponse
                );

                // The registration success listener reads this user back from its request, adds
                // the access key and device id, and only then saves it.
                registerDevice(user,httpCustomerAuthRequest.getFoMediaPlayer());
            }
        };
    }

    /**
     * Reads the Fokuson-Version response header; a missing header or one with non-digit characters
     * counts as 0. The stored value is written only when it differs, so a stored 31400 with header
     * 31502 becomes 31502, while a response without the header resets a stored 31502 to 0.
     */
    private void updateFokusOnVersion(HttpBaseResponse headerResponse){
        Setting setting = sSettingService.getSetting();
        Map<String, String> headers = headerResponse.getHeaders();
        long previousFokusOnVersion = setting.getFokusOnVersion();
        long newFokusOnVersion = 0;
        if(headers.containsKey("Fokuson-Version") && TextUtils.isDigitsOnly(headers.get("Fokuson-Version"))){
            newFokusOnVersion = Long.valueOf(headers.get("Fokuson-Version"));
        }
        if(previousFokusOnVersion != newFokusOnVersion) {
            setting.setFokusOnVersion(newFokusOnVersion);
            sSettingService.updateSetting(setting);
            Log.e(TAG,"FokusOn version number changed from " + previousFokusOnVersion + " to " + newFokusOnVersion +".");
        }
    }
	
	/**
	 * The device identifier depends on the stored server version. At 31500 or above, e.g. 31502,
	 * the serial from Util.getSerial is sent; below it, e.g. 31400, the player's DRM unique
	 * identifier is sent.
	 */
	private void registerDevice(final User user, final FoMediaPlayer foMediaPlayer){
        if (sSettingService.getSetting().getFokusOnVersion() >= 31500L) {
            sUserService.registerDevice(getContext(), user,foMediaPlayer, Util.getSerial(getContext()),
                    createRegistrationSuccessListener(),
                    createLoginErrorListener());
        }else{
            sUserService.registerDevice(getContext(), user, foMediaPlayer, foMediaPlayer.getDrmUniqueIdentifier(getContext()),
                    createRegistrationSuccessListener(),
                    createLoginErrorListener());
        }
	}
    /**
     * Completes registration: refreshes the stored MAC, attaches the access key and device id to
     * the user, stores any new server version and saves the user, then picks the next step from
     * that version.
     */
    private GsonRequest.SuccessListener<HttpRegisterResponse,HttpRegisterRequest> createRegistrationSuccessListener(){
        return new GsonRequest.SuccessListener<HttpRegisterResponse, HttpRegisterRequest>() {
            @Override
            public void onResponse(HttpRegisterResponse httpRegisterResponse, HttpRegisterRequest httpRegisterRequest) {
                User user = httpRegisterRequest.getUser();
                FoMediaPlayer foMediaPlayer = httpRegisterRequest.getFoMediaPlayer();
                Setting setting = sSettingService.getSetting();
                // Rewrites the stored MAC when it is null, empty, or differs ignoring case from
                // the one returned; an equal MAC leaves the setting untouched.
                if (setting.getMacAddress() == null || "".equalsIgnoreCase(""
                        +setting.getMacAddress()) || !setting.getMacAddress().equalsIgnoreCase(httpRegisterResponse.getMac())) {
                    setting.setMacAddress(httpRegisterResponse.getMac());
                    sSettingService.updateSetting(setting);
                }
                user.setAccessKey(httpRegisterResponse.getAccessKey());
                user.setDeviceId(httpRegisterResponse.getId());
                Log.e(TAG, "DeviceId: "+httpRegisterResponse.getId());

                updateFokusOnVersion(httpRegisterResponse);
                // updateFokusOnVersion fetches and saves the setting itself, so this re-read makes
                // the branch below use the version from this response rather than the value read
                // before it.
                setting = sSettingService.getSetting();

                // The user returned by the save is the one passed on to the next step.
                user = sUserService.updateElseInsertAuthenticatedUser(user);
                // From 31500 the chain is update device, then load profile; from 31400 it loads
                // the profile directly; below that, e.g. 0 when the header was missing, login
                // succeeds here without loading a profile.
                if (setting.getFokusOnVersion() >= 31500L) {
                    updateDevice(user, foMediaPlayer);
                }else if (setting.getFokusOnVersion() >= 31400L) {
                    loadActiveProfile();
                }else{
                    if(mUserListener != null){
                        mUserListener.onUserLogin(NetworkStatus.SUCCESS, user);
                    }
                }
            }
        };
    }

    /**
     * Sends the device identifier chosen by the same version rule as registerDevice; on success
     * the active profile is loaded, which ends the login chain.
     */
    private void updateDevice(final User user, final FoMediaPlayer foMediaPlayer){
        if (sSettingService.getSetting().getFokusOnVersion() >= 31500L) {
            sUserService.updateDevice(getContext(), user, foMediaPlayer, Util.getSerial(getContext()),
                    createUpdateDevicesSuccessListener(),
                    createLoginErrorListener());
        }else{
            sUserService.updateDevice(getContext(), user, foMediaPlayer, foMediaPlayer.getDrmUniqueIdentifier(getContext()),
                    createUpdateDevicesSuccessListener(),
                    createLoginErrorListener());
        }
    }
    private GsonRequest.SuccessListener<HttpUpdateDeviceResponse,HttpUpdateDeviceRequest> createUpdateDevicesSuccessListener(){
        return new GsonRequest.SuccessListener<HttpUpdateDeviceResponse, HttpUpdateDeviceRequest>() {
            @Override
            public void onResponse(HttpUpdateDeviceResponse httpUpdateDeviceResponse, HttpUpdateDeviceRequest httpUpdateDeviceRequest) {
                Log.e(TAG, "Update device successfully!");
                loadActiveProfile();
            }
        };
    }
    /**
     * Handles a failed authentication, registration or device update. An auth failure while a user
     * is stored, or a conflict, logs out and asks the action listener for a new login or for fewer
     * registered devices. Any other status only reaches the login listener, which is told the
     * status in every case, with the user read before any logout.
     */
    private Response.ErrorListener createLoginErrorListener() {
        return new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                User user = sUserService.getActiveUser();
                NetworkStatus networkStatus = VolleyService.getVolleyErrorNetworkStatus(error);
                // An auth failure with no active user skips the logout and the action request;
                // only the login listener hears of it.
                if(networkStatus == NetworkStatus.AUTH_FAILURE_ERROR && user != null) {
                    logout();
					if( mOnUserActionListener != null ) {
						mOnUserActionListener.onUserActionRequired(UserAction.LOGIN_REQUIRED);
					}
				}else if(NetworkStatus.CONFLICT == networkStatus) {
                    logout();
                    if (mOnUserActionListener != null) {
                        mOnUserActionListener.onUserActionRequired(UserAction.TOO_MANY_REGISTRED_DEVICES);
                    }
                }
                if(mUserListener != null){
                    Log.d(TAG, "onUserLogin:  "+VolleyService.getVolleyErrorNetworkStatus(error).toString());
                    mUserListener.onUserLogin(VolleyService.getVolleyErrorNetworkStatus(error), user);
                }
            }
        };
    }




    public User getActiveUser(){
        return sUserService.getActiveUser();
    }

    public void updateUser(User user) {
        sUserService.update(user);
    }

    /**
     * Fetches the subscribed products; the response is processed off the main thread by
     * AddProductAsyncTask, and errors are only logged.
     */
    public void loadProductSubscriptions(){
        ProductService productService = new ProductService(getContext());
        productService.loadProductSubscriptions(
                createProductSubscriptionSuccessListener(),
                createProductSubscriptionErrorListener());
    }

    /**
     * The response array becomes the AsyncTask varargs on the shared Fokuson executor, so
     * transforming and storing run in the background.
     */
    private GsonRequest.SuccessListener<HttpProductSubscriptionResponse[], HttpProductSubscriptionRequest> createProductSubscriptionSuccessListener(){
        return new GsonRequest.SuccessListener<HttpProductSubscriptionResponse[], HttpProductSubscriptionRequest>() {
            @Override
            public void onResponse(HttpProductSubscriptionResponse[] httpProductSubscriptionResponses, HttpProductSubscriptionRequest httpProductSubscriptionRequest) {
                (new AddProductAsyncTask()).executeOnExecutor(AsyncTaskThreadPool.FOKUSON_THREAD_EXECUTOR, httpProductSubscriptionResponses);
            }
        };
    }

    /**
     * Replaces the stored product list with the subscribed one only when the two differ, and tells
     * the products listener only in that case.
     */
    private class AddProductAsyncTask extends AsyncTask<HttpProductSubscriptionResponse, Void, Boolean>{

        private ProductService productService;

        @Override
        protected void onPreExecute() {
            // Created in onPreExecute, which AsyncTask runs on the main thread before
            // doInBackground; onPostExecute reuses it to read back the stored list.
            productService = new ProductService(getContext());
        }

        @Override
        protected Boolean doInBackground(HttpProductSubscriptionResponse... httpProductSubscriptionResponses) {
            // Starts true so that a cancelled task reports no change and the listener stays
            // silent.
            boolean isEqual = true;
            if(!isCancelled()) {
                ProductTransformer productTransformer = new ProductTransformer();
                List<Product> newProductList = productTransformer.HttpProductSubscriptionResponseToProductList(httpProductSubscriptionResponses);
                List<Product> currentProductList = productService.getProducts();
                isEqual = productService.equalProductLists(newProductList, currentProductList);
                if (!isEqual) {
                    // Delete-then-insert replaces the whole list; no single product is updated in
                    // place.
                    productService.deleteAllProducts();
                    for (Product product : newProductList) {
                        productService.insertProduct(product);
                    }
                }
            }
            return isEqual;
        }

        @Override
        protected void onPostExecute(Boolean isEqual) {
            if(mOnUserProductsUpdatedListener != null && !isEqual){
                mOnUserProductsUpdatedListener.onUserProductsListUpdated(productService.getProducts());
            }
        }
    }

    private Response.ErrorListener createProductSubscriptionErrorListener(){
        return new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "Error: "+error.getMessage());
            }
        };
    }

    /**
     * Availability needs both an app-side switch and a stored product of that type. Network
     * recording needs NPVR enabled in the app; the XOD shop needs VOD enabled and a server version
     * of at least 31502, so 31500 is not enough. Any other type goes straight to the product
     * check.
     */
    public boolean isProductAvailable(ProductType productType){

        // Check if NPVR HW Enabled
        Setting setting = sSettingService.getSetting();
        if (productType == ProductType.NETWORK_RECORDING && !setting.isNpvrEnabledInApp()){
            return false;
        } // Check if VOD HW Enabled
        else if (productType == ProductType.XOD_SHOP) {
            if(!setting.isVodEnabledInApp()){
                return false;
            }else if(setting.getFokusOnVersion() < 31502L){
                return false;
            }
        }

        ProductService productService = new ProductService(getContext());
        List<Product> products = productService.getProducts();
        for(Product product:products){
            // Compares the stored product type text to the enum constant name ignoring case, so a
            // stored "xod_shop" matches ProductType.XOD_SHOP; an empty product list yields false.
            if(product.getProductProductType().equalsIgnoreCase(productType.name())){
                return true;
            }
        }
        return false;
    }

    /**
     * Last step of the login chain from version 31400 on. Sends a GET for the active profile to
     * the portal client URL with the EXTENDED result view, passing the active user to the request
     * and an empty query map.
     */
    public void loadActiveProfile(){
        Log.d(TAG, "Load active profile");
        HttpProfileActiveRequest request = new HttpProfileActiveRequest();
        String url = new SettingService(getContext()).getSetting().getPortalClientUrl()+"/auth/rs/profiles/active";
        User user = new UserService(getContext()).getActiveUser();
        Map<String, String> query = new HashMap<>();
        request.setUrl(url);
        GsonRequest gsonRequest = new GsonRequest(Request.Method.GET,request,HttpProfileActiveResponse.class,
                createActiveProfileSuccessListener(),
                createActiveProfileErrorListener(),query,user);
        gsonRequest.addHeader("X-Result-View","EXTENDED");
        VolleyQueueSingleton.getInstance(getContext()).getRequestQueue().add(gsonRequest);
    }

    private GsonRequest.SuccessListener<HttpProfileActiveResponse,HttpProfileActiveRequest> createActiveProfileSuccessListener(){
        return new GsonRequest.SuccessListener<HttpProfileActiveResponse, HttpProfileActiveRequest>() {
            @Override
                public void onResponse(HttpProfileActiveResponse response, HttpProfileActiveRequest httpProfileActiveRequest) {
                // The user is read fresh from storage, not taken from the login chain, so the
                // profile is applied to whoever is active when the response arrives.
                User user = getActiveUser();
                if (user != null) {
                    HttpProfileActiveResponse.Settings settings = response.getSettings();
                    user.setAgeRating(settings.getAgeRatingAgeLevels());
                    user.setProfileId(response.getId());
                    user.setCustomLogoUrl(settings.getCustomLogoUrl());
                    user.setCustomSupportEmail(settings.getCustomSupportEmail());
                    user.setCustomSupportPhone(settings.getCustomSupportPhone());
                    user.setCustomSupportPageUrl(settings.getCustomSupportPageUrl());
                    updateUser(user);
                    // Login success is reported only after the profile fields are saved, so the
                    // login listener sees the profile data; the profile listener is told
                    // afterwards.
                    if(mUserListener != null){
                        mUserListener.onUserLogin(NetworkStatus.SUCCESS, user);
                    }
                    if(mOnUserProfileListener != null){
                        mOnUserProfileListener.onUserActiveProfileLoaded();
                    }
                } else {
                    // Having no active user at this point is reported as an unknown error with a
                    // null user.
                    if(mUserListener != null){
                        mUserListener.onUserLogin(NetworkStatus.UNKOWN_ERROR,null);
                    }
                }

            }
        };
    }

    /**
     * Unlike the login error listener, a profile failure never logs out; it only reports the
     * mapped status with the active user.
     */
    private Response.ErrorListener createActiveProfileErrorListener(){
        return new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "Error: "+error.getMessage());
                if(mUserListener != null){
                    User user = getActiveUser();
                    mUserListener.onUserLogin(VolleyService.getVolleyErrorNetworkStatus(error), user);
                }
            }
        };
    }

    /**
     * Writes one active-profile setting with a PUT to the settings path named by key, sending the
     * value as the raw body with a JSON content type. For age 12 from updateAgeRatingAgeLevel, the
     * path ends in settings/ageRating.ageLevels and the body is 12. The request object carries
     * key, value and callback so both listeners can report back.
     */
    public void updateProfileSetting(String key, String value, final OnUserProfileSettingCallback callback){
        HttpProfileActiveUpdateSettingRequest request = new HttpProfileActiveUpdateSettingRequest();
        String url = new SettingService(getContext()).getSetting().getPortalClientUrl()+String.format("/auth/rs/profiles/active/settings/%s",key);
        request.setKey(key);
        request.setValue(value);
        request.setCallback(callback);
        User user = new UserService(getContext()).getActiveUser();
        Map<String, String> query = new HashMap<>();
        request.setUrl(url);
        GsonRequest gsonRequest = new GsonRequest(Request.Method.PUT,request,HttpProfileActiveUpdateSettingResponse.class,
                createActiveProfileUpdateSettingSuccessListener(),
                createActiveProfileUpdateSettingErrorListener(request),query,user);
        gsonRequest.addBody(value);
        gsonRequest.setBodyContentType("application/json");
        VolleyQueueSingleton.getInstance(getContext()).getRequestQueue().add(gsonRequest);
    }

    private GsonRequest.SuccessListener<HttpProfileActiveUpdateSettingResponse,HttpProfileActiveUpdateSettingRequest> createActiveProfileUpdateSettingSuccessListener(){
        return new GsonRequest.SuccessListener<HttpProfileActiveUpdateSettingResponse, HttpProfileActiveUpdateSettingRequest>() {
            @Override
            public void onResponse(HttpProfileActiveUpdateSettingResponse response, HttpProfileActiveUpdateSettingRequest httpProfileActiveUpdateSettingRequest) {
                if(httpProfileActiveUpdateSettingRequest.getCallback() != null){
                    httpProfileActiveUpdateSettingRequest.getCallback().onUserProfileSettingUpdatedCallback(NetworkStatus.SUCCESS, httpProfileActiveUpdateSettingRequest.getKey(),httpProfileActiveUpdateSettingRequest.getValue());
                }
            }
        };
    }

    /**
     * The request is bound into the CustomErrorListener next to the handler, so onError gets it
     * back with the error and can hand the callback the mapped status with the original key and
     * value.
     */
    private CustomErrorListener<HttpProfileActiveUpdateSettingRequest> createActiveProfileUpdateSettingErrorListener(HttpProfileActiveUpdateSettingRequest httpProfileActiveUpdateSettingRequest){
        return new CustomErrorListener<HttpProfileActiveUpdateSettingRequest>(new CustomErrorListener.OnCustomErrorListener<HttpProfileActiveUpdateSettingRequest>() {
            @Override
            public void onError(VolleyError error, HttpProfileActiveUpdateSettingRequest httpProfileActiveUpdateSettingRequest) {
                if(httpProfileActiveUpdateSettingRequest.getCallback() != null){
                    httpProfileActiveUpdateSettingRequest.getCallback().onUserProfileSettingUpdatedCallback(VolleyService.getVolleyErrorNetworkStatus(error), httpProfileActiveUpdateSettingRequest.getKey(),httpProfileActiveUpdateSettingRequest.getValue());
                }
            }
        },httpProfileActiveUpdateSettingRequest);
    }



    public interface OnUserLoginListener {
        public void onUserLogin(NetworkStatus status, User user);
    }
    public interface OnForgotPasswordListener{
        public void onForgotPasswordResend(NetworkStatus status, String email);
    }

    /**
     * Fired only by updateAgeRatingAgeLevel, after the stored user has been updated or left alone.
     */
    public interface OnUserAgeRatingUpdateListener {
        public void onUserAgeRatingUpdatedListener(NetworkStatus status);
    }

    public interface OnUserProfileListener {
        public void onUserActiveProfileLoaded();
    }
	
	public interface OnUserActionListener {
        public void onUserActionRequired(UserAction action);
    }

    /**
     * Receives the status together with the key and value that were sent, on success and failure
     * alike.
     */
    public interface OnUserProfileSettingCallback {
        public void onUserProfileSettingUpdatedCallback(NetworkStatus status, String key, String value);
    }
    public interface OnUserProductsUpdatedListener{
        public void onUserProductsListUpdated(List<Product> products);
    }


    /**
     * Sends the age as text and parses it back in the callback; value is the decimal string of age
     * here, so parseInt recovers the same number, e.g. "16" gives 16.
     */
    public void updateAgeRatingAgeLevel(int age){
        OnUserProfileSettingCallback callback = new OnUserProfileSettingCallback() {
            @Override
            public void onUserProfileSettingUpdatedCallback(NetworkStatus status, String key, String value) {
                int ageLevel = Integer.parseInt(value);

                // The stored user changes only on success, and only while a user is logged in.
                // The age listener below is told the status either way.
                User user = getActiveUser();
                if(status == NetworkStatus.SUCCESS && user != null){
                    user.setAgeRating(ageLevel);
                    updateUser(user);
                }

                if(mOnUserAgeRatingUpdateListener != null){
                    mOnUserAgeRatingUpdateListener.onUserAgeRatingUpdatedListener(status);
                }
            }
        };
        updateProfileSetting("ageRating.ageLevels", ""+age, callback);
    }
}
