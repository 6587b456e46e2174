/*
 * Keeps the locally stored user account in step with the portal. User rows are read and written
 * through the users content provider, and UserTransformer converts between User objects and
 * cursors or ContentValues. The active user's id is copied into the Setting record held by
 * SettingService. The network methods build a request object and point it at a fixed path under
 * the portal client URL from the current settings. Each one then queues a GsonRequest on the
 * shared Volley queue, and results reach the caller later through the success and error listeners
 * it supplied. Because every URL is built on that settings value, it has to be set before any
 * request method is called.
 */
package com.evlazo.android.fokusonlibrary.service;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.evlazo.android.fokusonlibrary.access.http.GsonRequest;
import com.evlazo.android.fokusonlibrary.access.http.VolleyQueueSingleton;
import com.evlazo.android.fokusonlibrary.access.model.ContentProviderContractUsers;
import com.evlazo.android.fokusonlibrary.access.model.HttpCustomerAuthRequest;
import com.evlazo.android.fokusonlibrary.access.model.HttpCustomerAuthResponse;
import com.evlazo.android.fokusonlibrary.access.model.HttpForgotPasswordRequest;
import com.evlazo.android.fokusonlibrary.access.model.HttpForgotPasswordResponse;
import com.evlazo.android.fokusonlibrary.access.model.HttpRegisterRequest;
import com.evlazo.android.fokusonlibrary.access.model.HttpRegisterResponse;
import com.evlazo.android.fokusonlibrary.access.model.HttpUpdateDeviceRequest;
import com.evlazo.android.fokusonlibrary.access.model.HttpUpdateDeviceResponse;
import com.evlazo.android.fokusonlibrary.model.Setting;
import com.evlazo.android.fokusonlibrary.model.User;
import com.evlazo.android.fokusonlibrary.transformer.UserTransformer;
import com.evlazo.android.fokusonlibrary.util.NetworkUtils;
import com.evlazo.android.fokusonlibrary.util.Util;
import com.evlazo.fokuson.mediaplayer.FoMediaPlayer;
import com.evlazo.fokuson.mediaplayer.FoMediaPlayerStreamingProfile;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class UserService extends BaseService {
	private static final String TAG = UserService.class.getSimpleName();

	/**
	 * Context whose ContentResolver backs every local read and write; the two helper services
	 * below are built from the same context.
	 */
	private Context mContext;
	private UserTransformer mUserTransformer;
	/**
	 * Source of the Setting record that holds the active user id, the automatic-login flag and the
	 * portal client URL used by the request methods.
	 */
	private SettingService mSettingService;
	private ApplicationService mApplicationService;

	public UserService(Context context) {
		mContext = context;
		mUserTransformer = new UserTransformer();
		mSettingService = new SettingService(context);
		mApplicationService = new ApplicationService(context);
	}

	/**
	 * Selects rows whose active_userid column differs from the string "null", passed as a bound
	 * argument. The transformer turns the cursor into a User, and the cursor is closed here, so
	 * the caller never owns it.
	 */
	public User getActiveUser() {
		String selection = "active_userid!=?";
		String[] projection = ContentProviderContractUsers.PROJECTION;
		String[] selectionArgs = new String[] { "null" };
		final Cursor cursor = mContext.getContentResolver().query(
				ContentProviderContractUsers.CONTENT_URI, projection,
				selection, selectionArgs, null);
		User user = mUserTransformer.cursorToUser(cursor);
		cursor.close();
		return user;
	}

	/**
	 * Works as a replace: any row with the same customer number or username is removed first, so
	 * inserting a user who is already stored does not leave a second row for them. The provider
	 * returns the new row's URI, and its last path segment is parsed as the generated id, so a URI
	 * ending in /7 gives id 7. A non-numeric segment would make Long.valueOf throw.
	 */
	public User insert(User user) {
		delete(user);
		ContentValues contentValues = mUserTransformer
				.userToContentValues(user);
		Uri uri = mContext.getContentResolver().insert(
				ContentProviderContractUsers.CONTENT_URI, contentValues);
		String id = uri.getLastPathSegment();
		user.setId(Long.valueOf(id));
		return user;
	}

	/**
	 * Matches on either key, so a row that shares only the username with the given user is deleted
	 * too. Returns the number of rows the provider reports as removed.
	 */
	public int delete(User user) {
		String customerNumber = user.getCustomerNumber();
		String username = user.getUsername();
		String selection = "customerno=? OR username=?";
		String[] selectionArgs = new String[] { customerNumber, username };
		return mContext.getContentResolver().delete(
				ContentProviderContractUsers.CONTENT_URI, selection,
				selectionArgs);
	}

	/**
	 * Writes all transformed columns to the row with this user's _id, so the id must already be
	 * set, as insert does.
	 */
	public void update(User user) {
		ContentValues contentValues = mUserTransformer
				.userToContentValues(user);
		String selection = "_id=?";
		String[] stringArgs = new String[] { user.getId() + "" };
		mContext.getContentResolver().update(
				ContentProviderContractUsers.CONTENT_URI, contentValues,
				selection, stringArgs);

		// Keeps the settings pointing at this row when the user is flagged active; an inactive
		// user leaves the stored active id untouched.
		if (user.isActiveUser()) {
			Setting setting = mSettingService.getSetting();
			setting.setActiveUserId(user.getId());
			mSettingService.updateSetting(setting);
		}
	}

	/**
	 * Merges a freshly authenticated user into storage, keyed by customer number. A new customer
	 * gets a row with first-start defaults. An existing row keeps its stored preferences and only
	 * has its username, password, device id and access key overwritten. Either way the stored row
	 * becomes the active user in the settings and is returned with its database id.
	 */
	public User updateElseInsertAuthenticatedUser(User user) {
		User existingUser = getUserByCustomerNumber(user.getCustomerNumber());

		if (existingUser == null) {
			existingUser = new User();

			existingUser.setActiveUser(true);
			existingUser.setShowHelpOnStartUp(true);
			existingUser.setShowPowerMessageOnStartup(true);
			existingUser.setStreamingProfile(FoMediaPlayerStreamingProfile.AUTOMATIC);

			existingUser.setCustomerNumber(user.getCustomerNumber());
			existingUser.setUsername(user.getUsername());
			existingUser.setEpgUpdateTimestamp(0);
			existingUser.setPassword(user.getPassword());
			existingUser.setDeviceId(user.getDeviceId());
			existingUser.setAccessKey(user.getAccessKey());

			// insert also deletes any row sharing this username, so a different customer
			// previously stored under the same username is removed here.
			existingUser = insert(existingUser);
		} else {
			existingUser.setUsername(user.getUsername());
			existingUser.setPassword(user.getPassword());
			existingUser.setDeviceId(user.getDeviceId());
			existingUser.setAccessKey(user.getAccessKey());

			update(existingUser);
		}

		// Runs on both branches; for an existing active user, update has already written this same
		// id, so this repeats the value.
		Setting setting = mSettingService.getSetting();
		setting.setActiveUserId(existingUser.getId());
		mSettingService.updateSetting(setting);

		return existingUser;
	}

	/**
	 * Builds an unsaved User from what the user typed plus the customer number the portal
	 * returned. It has no database id until it is passed to insert or
	 * updateElseInsertAuthenticatedUser. Unlike the new-row defaults in
	 * updateElseInsertAuthenticatedUser, the power message is switched off here.
	 */
	public User httpCustomerAuthResponseToUser(String inputUsername, String inputPassword, boolean automaticLogin,
			HttpCustomerAuthResponse response) {

		User user = new User();
		user.setActiveUser(true);
		user.setShowHelpOnStartUp(true);
		user.setShowPowerMessageOnStartup(false);
		user.setStreamingProfile(FoMediaPlayerStreamingProfile.AUTOMATIC);

		user.setCustomerNumber(response.getCustomerNumber());
		user.setUsername(inputUsername);
		user.setEpgUpdateTimestamp(0);
		user.setPassword(inputPassword);

		return user;
	}

	private User getUserByCustomerNumber(String customerNumber) {
		String selection = "customerno=?";
		String[] projection = ContentProviderContractUsers.PROJECTION;
		String[] selectionArgs = new String[] { customerNumber };
		final Cursor cursor = mContext.getContentResolver().query(
				ContentProviderContractUsers.CONTENT_URI, projection,
				selection, selectionArgs, null);
		User user = mUserTransformer.cursorToUser(cursor);
		cursor.close();
		return user;
	}

	/**
	 * Compares the active user's stored password with the input after trimming only the input. So
	 * "secret " matches a stored "secret", but a stored value with surrounding spaces never
	 * matches. An active user must exist, because the result of getActiveUser is dereferenced
	 * directly.
	 */
	public boolean validatePassword(String password) {
		String loaded = getActiveUser().getPassword();
		return loaded.equals(password.trim());
	}

	public void authenticateUser(Context context, String username, String password, boolean automaticLogin,
								 FoMediaPlayer foMediaPlayer,
								 GsonRequest.SuccessListener<HttpCustomerAuthResponse, HttpCustomerAuthRequest> successListener,
								 Response.ErrorListener errorListener) {

		HttpCustomerAuthRequest authRequest = new HttpCustomerAuthRequest(
				username, password, automaticLogin, foMediaPlayer);

		// The automatic-login choice is saved before the request is queued, so it is kept even if
		// authentication then fails.
		Setting setting = mSettingService.getSetting();
		setting.setAutomaticLogin(authRequest.isAutomaticLogin());
		mSettingService.updateSetting(setting);

		Map<String, String> query = new HashMap<String, String>();
		RequestQueue requestQueue = VolleyQueueSingleton.getInstance(context)
				.getRequestQueue();

		// This User carries only the entered credentials and is handed to GsonRequest together
		// with the empty query map; nothing here stores it.
		User user = new User();

		user.setUsername(username);
		user.setPassword(password);

		authRequest.setUrl(setting.getPortalClientUrl() + "/auth/rs/customer/auth");

		GsonRequest<HttpCustomerAuthResponse, HttpCustomerAuthRequest> customerAuthResponseRequest = 
				new GsonRequest<HttpCustomerAuthResponse, HttpCustomerAuthRequest>(
						Request.Method.GET, authRequest,
						HttpCustomerAuthResponse.class, successListener, errorListener,
						query, user);

		// Returns at once; the outcome reaches the caller only through successListener or
		// errorListener after Volley completes the request.
		requestQueue.add(customerAuthResponseRequest);
	}

	/**
	 * Sends a password-reset request as a form-encoded POST with the given email and the language
	 * code of the default locale, such as "en". No query map or user is attached.
	 */
	public void forgotPassword(Context context,
			String email, 
			GsonRequest.SuccessListener<HttpForgotPasswordResponse, HttpForgotPasswordRequest> successListener,
			Response.ErrorListener errorListener) {
			
		HttpForgotPasswordRequest forgotPasswordRequest = new HttpForgotPasswordRequest();
		forgotPasswordRequest.setEmail(email);
		forgotPasswordRequest.setLang(Locale.getDefault().getLanguage());
		Setting setting = mSettingService.getSetting();
		forgotPasswordRequest.setUrl(setting.getPortalClientUrl() + "/rs/customer/forgotPassword");

        GsonRequest<HttpForgotPasswordResponse, HttpForgotPasswordRequest> forgotPasswordResponseRequest = 
				new GsonRequest<HttpForgotPasswordResponse, HttpForgotPasswordRequest>(Request.Method.POST,
						forgotPasswordRequest, HttpForgotPasswordResponse.class, successListener,
						errorListener, null, null);
        forgotPasswordResponseRequest.addHeader("Content-Type", "application/x-www-form-urlencoded");
        // The logged body shows the email before encoding, so it can differ from the body actually
        // sent.
        Log.d(TAG, "body: " + "email=" + forgotPasswordRequest.getEmail() + "&lang=" + forgotPasswordRequest.getLang());
        // Only the email is percent-encoded, so Uri.encode turns a space into %20; the language
        // code is inserted as is.
        forgotPasswordResponseRequest.addBody("email=" + Uri.encode(forgotPasswordRequest.getEmail()) + "&lang=" + forgotPasswordRequest.getLang());
		VolleyQueueSingleton.getInstance(context).getRequestQueue().add(forgotPasswordResponseRequest);
	}

	/**
	 * Registers this device with the portal by POSTing to the register2 endpoint. The serial
	 * number, the encoded device model name and a fixed cas type travel in the URL query rather
	 * than the body.
	 */
	public void registerDevice(Context context, 
			User user, 
			FoMediaPlayer foMediaplayer, 
			String serialNo,
			GsonRequest.SuccessListener<HttpRegisterResponse, HttpRegisterRequest> successListener,
			Response.ErrorListener errorListener) {

		RequestQueue requestQueue = VolleyQueueSingleton.getInstance(context)
				.getRequestQueue();

		Map<String, String> query = new HashMap<String, String>();
		HttpRegisterRequest httpRegisterRequest = new HttpRegisterRequest();
		Setting setting = mSettingService.getSetting();
		String url;
		try {
			// The model name is URL-encoded because it may contain spaces, so a model named "TV
			// Box 4K" becomes "TV+Box+4K". The serial number is inserted without encoding.
			url = setting.getPortalClientUrl() + String.format("/auth/rs/device/register2?serial=%s&name=%s&castype=%s", serialNo, 
					URLEncoder.encode(android.os.Build.MODEL, "UTF-8"), 
					"WEB_ANDROID");
		} catch (UnsupportedEncodingException e) {
			// If encoding fails the URL is left empty, yet the request below is still built and
			// queued with it.
			url="";
			Log.e(TAG, "Could not encode name");
		}

		httpRegisterRequest.setUrl(url);
		httpRegisterRequest.setFoMediaPlayer(foMediaplayer);
		httpRegisterRequest.setUser(user);

		GsonRequest<HttpRegisterResponse, HttpRegisterRequest> registerGsonRequest = 
				new GsonRequest<HttpRegisterResponse, HttpRegisterRequest>(
						Request.Method.POST, httpRegisterRequest,
						HttpRegisterResponse.class, successListener, errorListener,
						query, user);

		// The X-Device-Model header is added only when a player instance is supplied; without one
		// the request is still sent, just without that header.
		if (foMediaplayer != null){
			Log.d(TAG, "FoMediaplayer version: " + foMediaplayer.getFoPlayerVersion());
			registerGsonRequest.addHeader("X-Device-Model", foMediaplayer.getFoPlayerVersion());
		}
		else {
			Log.e(TAG, "FoMediaplayer is null!");
		}
		requestQueue.add(registerGsonRequest);
	}

	/**
	 * Reports the device's current details to the portal as a JSON POST to updatedevice2. The body
	 * is filled from the build properties, the network address, the settings and the player.
	 * foMediaPlayer must not be null, because it is dereferenced for the DRM identifier and the
	 * model.
	 */
	public void updateDevice(Context context, User user, FoMediaPlayer foMediaPlayer, String serialNo,
							 GsonRequest.SuccessListener<HttpUpdateDeviceResponse, HttpUpdateDeviceRequest> successListener,
							 Response.ErrorListener errorListener) {
		Log.e(TAG, "UpdateDevice");
		Setting setting = mSettingService.getSetting();

		RequestQueue requestQueue = VolleyQueueSingleton.getInstance(context).getRequestQueue();
		HttpUpdateDeviceRequest httpUpdateDeviceRequest = new HttpUpdateDeviceRequest();
		// The empty-string concatenations here and below turn a null source value into the text
		// "null" instead of throwing, so each of these fields holds a string.
		httpUpdateDeviceRequest.setBootimage("" + android.os.Build.DEVICE);

		// CaPlugins is an inner class, so it has to be created through the request instance it
		// belongs to.
		HttpUpdateDeviceRequest.CaPlugins caplugin = httpUpdateDeviceRequest.new CaPlugins();
		caplugin.setOtt(foMediaPlayer.getDrmUniqueIdentifier(context));

		httpUpdateDeviceRequest.setCaPlugins(caplugin);
		httpUpdateDeviceRequest.setDeviceType("ANDROID");
		httpUpdateDeviceRequest.setIpAddress("" + NetworkUtils.getIpAddress());
		httpUpdateDeviceRequest.setMac("" + setting.getMacAddress());
		httpUpdateDeviceRequest.setSerialNo("" + serialNo);
		httpUpdateDeviceRequest.setFirmwareVersion("" + android.os.Build.VERSION.RELEASE);
		httpUpdateDeviceRequest.setModel("" + foMediaPlayer.getFoPlayerVersion());
		httpUpdateDeviceRequest.setName("" + android.os.Build.MODEL);
		httpUpdateDeviceRequest.setBuildDate("2021-11-17T09:45Z");
		httpUpdateDeviceRequest.setBuildVersion("" + Util.getAppVersion(context));
		httpUpdateDeviceRequest.setFokusOnVersion("" + setting.getFokusOnVersion());

		httpUpdateDeviceRequest.setUrl(setting.getPortalClientUrl() + "/auth/rs/device/updatedevice2");

		GsonRequest<HttpUpdateDeviceResponse, HttpUpdateDeviceRequest> updateDeviceGsonRequest =
				new GsonRequest<HttpUpdateDeviceResponse, HttpUpdateDeviceRequest>(Request.Method.POST,
						httpUpdateDeviceRequest, HttpUpdateDeviceResponse.class, successListener,
						errorListener, null, user);

		// A plain Gson instance serialises the request object to JSON. The content type is set to
		// JSON first, and the same text is then logged and used as the request body.
		final GsonBuilder builder = new GsonBuilder();
		final Gson gson = builder.create();

		updateDeviceGsonRequest.setBodyContentType("application/json");
		Log.e(TAG, "body: " + gson.toJson(httpUpdateDeviceRequest));
		updateDeviceGsonRequest.addBody(gson.toJson(httpUpdateDeviceRequest));
		requestQueue.add(updateDeviceGsonRequest);
	}
}
