/*
 * Hosts one WebView that runs a portal web page and joins it to the activity, which must implement
 * OnWidgetPortalStbListener. Calls from native code to the page are built as "javascript:" URLs.
 * Each one calls a global object such as fokusEnv or nativeAndroid only if that object exists, and
 * goes through loadUrl, which posts it to the WebView's thread. Calls from the page to native code
 * go through JavaScriptAPI, which is registered under the name "androidstb" and mostly forwards to
 * the listener. Actions are posted to the UI thread with runOnUiThread and return at once, while
 * getters query the listener directly. Asynchronous requests carry a page-chosen id and are
 * answered later through responseAsync with that id.
 */
package com.evlazo.fokuson.widgetportal.fragment;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.evlazo.android.fokusonlibrary.api.AppsController;
import com.evlazo.android.fokusonlibrary.model.AppItem;
import com.evlazo.android.fokusonlibrary.model.ConnectionType;
import com.evlazo.android.fokusonlibrary.model.SystemNotification;
import com.evlazo.android.fokusonlibrary.model.WidgetPortalProperties;
import com.evlazo.android.fokusonlibrary.service.TifService;
import com.evlazo.fokuson.mediaplayer.FoMediaPlayerAudioTrack;
import com.evlazo.fokuson.mediaplayer.FoMediaPlayerSubtitle;
import com.evlazo.fokuson.widgetportal.model.AppLifecycle;
import com.evlazo.fokuson.widgetportal.service.OnWidgetPortalStbListener;
import com.evlazo.fokuson.widgetportal.service.WidgetPortalLogger;
import com.evlazo.fokuson.widgetportal.view.FokusOnWebview;
import com.evlazo.fokusonlibrary.android.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * onCreateView reads its settings from the arguments bundle, so instances are made through
 * newInstance. The activity must implement OnWidgetPortalStbListener, or attaching throws.
 */
public class WidgetPortalStbFragment extends Fragment {
    private static final String TAG = WidgetPortalStbFragment.class.getSimpleName();
    /**
     * Multipliers that convertWithScale applies to the page's video coordinates. For example, a
     * width of 1280 becomes 1920 under the 1.5 factor and stays 1280 under 1.0.
     */
    public static final float DENSITY_HDPI = 1.0f ;
    public static final float DENSITY_XHDPI = 1.5f;
    /**
     * Keys of the arguments bundle that newInstance writes and onCreateView reads back.
     */
    private static final String INTENT_KEY_WIDGET_PORTALURL = "INTENT_KEY_WIDGET_PORTALURL";
    private static final String INTENT_KEY_WIDGET_SUSPEND_ON_PAUSE = "INTENT_KEY_WIDGET_SUSPEND_ON_PAUSE";
    private static final String INTENT_KEY_PORTAL_CALLBACK_AVAILABLE = "INTENT_KEY_PORTAL_CALLBACK_AVAILABLE";
    /**
     * Set in onAttachToContext from the host activity. Most bridge methods check it for null
     * before using it.
     */
    private OnWidgetPortalStbListener mOnWidgetPortalStbListener;
    private WebView mWidgetPortalWebView;
    private WidgetPortalChromeClient mChromeClient;
    private WidgetPortalWebViewClient mWebViewClient;
    private String mWidgetPortalUrl;
    /**
     * Both flags are overwritten in onCreateView from the arguments. Bundle.getBoolean yields
     * false when a key is absent, so these true defaults only hold before the view is created.
     */
    private boolean mSuspendWebViewOnPause = true;
    /**
     * When false, the page never calls onPortalLoaded, so getModel reports the portal as loaded
     * instead.
     */
    private boolean mIsPortalLoadedCallbackAvailable = true;
    /**
     * Starts with defaults in onCreateView and is replaced as a whole whenever the page calls
     * setWidgetPortalProperties.
     */
    private WidgetPortalProperties mWidgetPortalProperties;
    /**
     * Supplies app icon and banner responses to shouldInterceptRequest.
     */
    private AppsController mAppsController;
    /**
     * Holds the id of the one uninstall request waiting for its activity result. deleteApp stores
     * it and deleteAppOnActivityResult answers it and then clears it.
     */
    private String mDeleteAppAsyncId;

    /**
     * Packs the URL and both flags into the arguments that onCreateView reads. The URL is stored
     * as given, including null.
     */
    public static WidgetPortalStbFragment newInstance(String portalUrl, boolean suspendWebViewOnPause, boolean isPortalLoadedCallbackAvailable)
    {
        WidgetPortalStbFragment fragment = new WidgetPortalStbFragment();
        Bundle args = new Bundle();
        args.putString(INTENT_KEY_WIDGET_PORTALURL, portalUrl);
        args.putBoolean(INTENT_KEY_WIDGET_SUSPEND_ON_PAUSE, suspendWebViewOnPause);
        args.putBoolean(INTENT_KEY_PORTAL_CALLBACK_AVAILABLE, isPortalLoadedCallbackAvailable);
        fragment.setArguments(args);
        return fragment;
    }

    public WidgetPortalStbFragment() {
        // Required empty public constructor
    }


    //onAttach(Context) is not called on pre API 23 versions of Android and onAttach(Activity) is deprecated
    @TargetApi(23)
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Shared attach path for both onAttach overloads, so the listener is bound however the
        // platform delivers the attach.
        onAttachToContext(context);
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        //Deprecated in API 23
        if (Build.VERSION.SDK_INT < 23) {
            // On API 23 and later, super.onAttach(context) also leads into this overload, so the
            // version check keeps the listener from being bound twice.
            onAttachToContext(activity);
        }
    }

    private void onAttachToContext(Context context) {
        try {
            // Casting here makes a host without the listener interface fail at attach time, rather
            // than at the first bridge call.
            mOnWidgetPortalStbListener = (OnWidgetPortalStbListener) context;
        } catch (ClassCastException e) {
            throw new IllegalArgumentException(context.toString()
                    + " does not implement the OnWidgetPortalFragmentListener interface");
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // The view is null until onCreateView has run, so a resume before that does nothing.
        if (mWidgetPortalWebView != null) {
            if (mSuspendWebViewOnPause) {
                // Resumes what onPause paused, and only under the same flag, so the pause and
                // resume calls stay paired.
                mWidgetPortalWebView.resumeTimers();
                mWidgetPortalWebView.onResume();
            }

            // Focus goes back to the WebView so remote key events reach the page after the
            // fragment returns.
            mWidgetPortalWebView.requestFocus();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        if (mWidgetPortalWebView != null) {
            if (mSuspendWebViewOnPause) {
                // pauseTimers stops JavaScript timers for every WebView in the process, not only
                // this one. Clearing the suspend flag keeps the portal's timers running while
                // paused.
                mWidgetPortalWebView.pauseTimers();
                mWidgetPortalWebView.onPause();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (mWidgetPortalWebView != null) {
            // Loads a blank page first so the portal's scripts and media stop before the WebView
            // is destroyed.
            mWidgetPortalWebView.loadUrl("about:blank");
            mWidgetPortalWebView.destroy();
        }

        Log.d(TAG, "onDestroy");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The layout must hold a FokusOnWebview with id widgetPortalWebView, because the view is
        // cast to that type below.
        View view = inflater.inflate(R.layout.fragment_widget_portal_stb, container, false);
        Bundle fragmentArgs = getArguments();

        // The controller is fetched with the activity, so this needs the fragment to be attached,
        // which it is by the time onCreateView runs.
        mAppsController  = AppsController.getInstance(getActivity());

        // Defaults used until the page sends its own properties through setWidgetPortalProperties.
        mWidgetPortalProperties = new WidgetPortalProperties();
        mWidgetPortalProperties.setNativeBackEventSupport(false);
        mWidgetPortalProperties.setTypeDetailHlsPlayer(false);

        mWidgetPortalWebView = (FokusOnWebview) view.findViewById(R.id.widgetPortalWebView);
        mWidgetPortalWebView.requestFocus();

        // These overwrite the field defaults. A missing URL gives null, which onPageFinished then
        // never matches.
        mWidgetPortalUrl = fragmentArgs.getString(INTENT_KEY_WIDGET_PORTALURL);
        mSuspendWebViewOnPause = fragmentArgs.getBoolean(INTENT_KEY_WIDGET_SUSPEND_ON_PAUSE);
        mIsPortalLoadedCallbackAvailable = fragmentArgs.getBoolean(INTENT_KEY_PORTAL_CALLBACK_AVAILABLE);

        mWebViewClient = new WidgetPortalWebViewClient();
        mChromeClient = new WidgetPortalChromeClient();

        mWidgetPortalWebView.setWebViewClient(mWebViewClient);
        mWidgetPortalWebView.setWebChromeClient(mChromeClient);

        // JavaScript must be on both for the page to reach "androidstb" and for the injected
        // "javascript:" URLs to run.
        mWidgetPortalWebView.getSettings().setJavaScriptEnabled(true);
        mWidgetPortalWebView.getSettings().setSupportZoom(false);
        mWidgetPortalWebView.getSettings().setLoadsImagesAutomatically(true);
        // Each load fetches the portal from the network instead of the HTTP cache.
        mWidgetPortalWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        mWidgetPortalWebView.getSettings().setAppCacheEnabled(false);
        mWidgetPortalWebView.getSettings().setAllowFileAccessFromFileURLs(false);
        mWidgetPortalWebView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        mWidgetPortalWebView.getSettings().setAllowContentAccess(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Compatibility mode lets an HTTPS portal load some plain-HTTP sub-resources, as far
            // as the WebView allows in that mode.
            mWidgetPortalWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        // Every @JavascriptInterface method of JavaScriptAPI becomes callable from the page as
        // androidstb.methodName(...). Methods without the annotation are not exposed.
        mWidgetPortalWebView.addJavascriptInterface(new JavaScriptAPI(), "androidstb");

        // A wide viewport makes the WebView honour the page's viewport meta tag.
        mWidgetPortalWebView.getSettings().setUseWideViewPort(true);
        // A fully transparent background shows whatever the activity draws behind the WebView
        // wherever the page itself is transparent.
        mWidgetPortalWebView.setBackgroundColor(0x00000000);

        //Must call Chrome://inspect/#devices
        //Enable Enable USB Debugging in Android.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT &&
                mOnWidgetPortalStbListener != null &&
                mOnWidgetPortalStbListener.onWpIsDebug()) {
            // This static switch applies to every WebView in the process. The listener is already
            // set here because onAttach runs before onCreateView.
            FokusOnWebview.setWebContentsDebuggingEnabled(true);
        }

        mWidgetPortalWebView.requestFocus();
        return view;
    }

    /**
     * Sends a player state and time to the page as numbers. For example, state 3 and time 12000
     * produce nativeAndroid.onPlayerStateChanged(3,12000).
     */
    public void onStateChanged(int state, long time) {
        Log.d(TAG, "onStateChanged! " + state);
        String scriptFb = "javascript:if(typeof nativeAndroid!==\"undefined\")" +
                "{nativeAndroid.onPlayerStateChanged(" + state + "," + time + ");}";
        loadUrl(scriptFb);
    }

    public void responseAsync(String id, boolean success, String response) {
        // The id and response are inserted into the script as written, so the id must be a literal
        // the page understands and the response must be a valid JavaScript expression. Success is
        // sent as 1 and failure as -1. For example, ("7", true, "{}") runs
        // fokusEnv.device.responseAsync(7, 1, {}).
        String scriptFb = "javascript:if(typeof fokusEnv!==\"undefined\"&&fokusEnv.device&&fokusEnv.device.responseAsync){fokusEnv.device.responseAsync(" + id + ", " + ((success) ? 1 : -1) + ", " + response + ")}";
        loadUrl(scriptFb);
    }

    /**
     * Single path for all page calls from native code. Loading a "javascript:" URL runs the script
     * in the current page without navigating. Posting to the view lets bridge threads and listener
     * callbacks call this from any thread.
     */
    public void loadUrl(final String url) {
        Log.d(TAG, "loadUrl: " + url);
        if (mWidgetPortalWebView != null) {
            mWidgetPortalWebView.post(() -> {
                // Checked again because the runnable runs later than the post.
                if (mWidgetPortalWebView != null) {
                    mWidgetPortalWebView.loadUrl(url);
                }
            });
        }
    }

    /**
     * The listener is told synchronously, before the posted load has started. mWidgetPortalUrl is
     * not changed, so onPageFinished still compares against the URL from newInstance.
     */
    public void loadPortal(String portalUrl) {
        loadUrl(portalUrl);

        if (mOnWidgetPortalStbListener != null) {
            mOnWidgetPortalStbListener.onWpOnPortalLoading();
        }
    }

    public void fireKeyEvent(String keyEventString) {
        // keyEventString is inserted as raw JavaScript, so it must be an expression such as
        // KeyEvent.KEY_PORTAL and not a quoted string.
        String scriptFb = "javascript:if(typeof fokusEnv!==\"undefined\")" +
                "{fokusEnv.eventManager.broadcastKeyEvent(new FokusOnEvent("+ keyEventString +"))};";
        loadUrl(scriptFb);
    }

    public void fireOnAppLifeCycleEvent(AppLifecycle appLifecycle, JSONObject params) {
        // A null params object is sent as an empty object. The lifecycle value goes in as a quoted
        // string through its toString().
        String appParams = params != null ? params.toString() : "{}";
        String scriptFb = "javascript:if(typeof nativeAndroid!==\"undefined\")" +
                "{nativeAndroid.onAppLifecycleStateChanged(\"" + appLifecycle.toString() + "\", " +
                appParams + ");}";
        loadUrl(scriptFb);
    }

    public void fireAssistantEvent(String command, String value) {
        // JSONObject.quote escapes both values. String.valueOf turns a null command or value into
        // the text "null". For example, ("volume", "up") gives {"command":"volume", "value":"up"}.
        String eventData = "{\"command\":" + JSONObject.quote(String.valueOf(command)) + ", \"value\":" + JSONObject.quote(String.valueOf(value)) + "}";
        fireJsEvent("onAssistantCommandReceived", eventData, 1, "device");
    }

    public void onHomeButtonIntentReceived() {
        // Same script that fireKeyEvent("KeyEvent.KEY_PORTAL") would build.
        String scriptFb = "javascript:if(typeof fokusEnv!==\"undefined\")" +
                "{fokusEnv.eventManager.broadcastKeyEvent(new FokusOnEvent(KeyEvent.KEY_PORTAL));}";

        loadUrl(scriptFb);
    }

    public void fireSystemNotificationCountUpdatedEvent(int count) {
        // The count is inserted as a bare number, so 5 sends {"notificationcount": 5}.
        String eventData = "{\"notificationcount\": " + count + "}";
        fireJsEvent("onNativeSystemNotificationCountUpdated", eventData, 1, "device");
    }

    private void fireJsEvent(String eventName, String eventData, int broadcastDelay, String target) {
        // target names a property of fokusEnv, and the guard checks that property and its
        // fireEvent before calling. eventData is wrapped in brackets to form the single-argument
        // array. For example, ("x", "{}", 1, "device") runs fokusEnv.device.fireEvent("x", [{}],
        // 1). Every caller in this class passes 1 and "device".
        String js = "javascript:if(typeof fokusEnv!==\"undefined\"&&fokusEnv." + target + "&&fokusEnv." + target + ".fireEvent)" +
                "{fokusEnv." + target + ".fireEvent(\"" + eventName + "\", [" + eventData +"], " + broadcastDelay + ");}";

        loadUrl(js);
    }

    /**
     * Returns the URL from the arguments, not what the WebView currently shows.
     */
    public String getUrl() {
        return mWidgetPortalUrl;
    }

    private int convertWithScale(int value) {

        //Platform specific scale: HDPI on the hi3798mv200 model, XHDPI elsewhere
        float scale = DENSITY_XHDPI;
        if (Build.MODEL.equalsIgnoreCase("hi3798mv200")) {
            scale = DENSITY_HDPI;
        }

        // The cast truncates toward zero, so 101 * 1.5 = 151.5 becomes 151.
        return  (int) (value * scale);
    }

    /**
     * Fires onConnectionStateChanged event to the portal.
     * Does not perform any network related operations here. Only dispatching network connectivity
     * state changes.
     */
    public void onNetworkChangedEvent(boolean isOnline, ConnectionType type) {
        Log.d(TAG, "onNetworkChangedEvent: " + isOnline + " " + type);
        // The type is written by its enum constant name, so a null type throws
        // NullPointerException before anything reaches the page.
        String eventData = "{\"state\": \"" + (isOnline ? "UP" : "DOWN") + "\", \"type\": \"" + type.name() + "\"}";
        fireJsEvent("onConnectionStateChanged", eventData, 1, "device");
    }

    /**
     * Turns the uninstall activity's result code into the answer for the request that deleteApp
     * stored. Any code other than RESULT_OK or RESULT_CANCELED, such as RESULT_FIRST_USER, is
     * reported as an unknown failure.
     */
    public void deleteAppOnActivityResult(int resultCode) {
        if (resultCode == Activity.RESULT_OK) {
            responseAsync(mDeleteAppAsyncId, true, "{\"success\": true, \"reason\":\"\"}");
        } else if (resultCode == Activity.RESULT_CANCELED) {
            responseAsync(mDeleteAppAsyncId, false, "{\"success\": false, \"reason\":\"uninstall_user_cancelled\"}");
        } else {
            responseAsync(mDeleteAppAsyncId, false, "{\"success\": false, \"reason\":\"uninstall_failed_unknown\"}");
        }
        // Clears the stored id once the answer has been queued.
        mDeleteAppAsyncId = "";
    }

    public void onAppListChanged(List<AppItem> apps) {
        // Only fields marked @Expose are serialized. An empty list sends [] and a null list sends
        // null, as the single event argument.
        Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
        String appListAsJsonArray = gson.toJson(apps);

        String scriptFb = "javascript:if(typeof fokusEnv!==\"undefined\"&&fokusEnv.device){fokusEnv.device.fireEvent(\"onAppListChanged\", [" + appListAsJsonArray + "], 1)};";

        loadUrl(scriptFb);
    }

    /**
     * Reports page-load completion and main-frame errors to the listener. Also serves app icons
     * and banners from AppsController for requests to a fixed marker host.
     */
    private class WidgetPortalWebViewClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            Log.d(TAG, "onPageFinished: " + url + " " + view.getOriginalUrl());
            // getOriginalUrl is the URL before any redirects, so a redirecting portal still
            // matches the URL from the arguments. Pages loaded under any other URL do not notify
            // the listener.
            if (view.getOriginalUrl() != null &&
                    view.getOriginalUrl().equals(mWidgetPortalUrl) ) {
                // Keeps the listener on the UI thread. runOnUiThread runs at once when it is
                // already there.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mOnWidgetPortalStbListener != null) {
                            mOnWidgetPortalStbListener.onWpWidgetPageFinishedLoaded();
                        }
                    }
                });
            }
        }

        @Override
        public void onReceivedError(WebView view, final int errorCode, String description, String failingUrl) {
            // errorCode is one of the WebViewClient ERROR_ constants, and it is passed unchanged
            // to onWpError. On API 23 and later, the request-based overload below also ends here,
            // for main-frame failures only.
            super.onReceivedError(view, errorCode, description, failingUrl);
            Log.d(TAG, "onReceivedError (Errorcode: " + errorCode + ", description: " + description + ", failingurl: " + failingUrl + ")");
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mOnWidgetPortalStbListener != null) {
                        mOnWidgetPortalStbListener.onWpError(errorCode);
                    }
                }
            });
        }

        @TargetApi(Build.VERSION_CODES.M)
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, final WebResourceError error) {
            Log.d(TAG, "onReceivedError");
            // A failed image or script leaves the page usable; only the page itself is an error.
            if (request.isForMainFrame()) {
                // Converts the newer error objects into the older call, so both API levels report
                // through one listener path.
                onReceivedError(view, error.getErrorCode(), error.getDescription().toString(), request.getUrl().toString());
            }
        }

        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            // Runs on a WebView background thread, so AppsController is called off the UI thread
            // here.
            String requestedUrl = request.getUrl().toString();
            if (requestedUrl.contains("http://androidplatform.net")) {
                if (requestedUrl.contains("/icon")) {
                    String appId = request.getUrl().getQueryParameter("id");
                    return mAppsController.getAppIconWebResourceResponse(appId);
                } else if (requestedUrl.contains("/banner")) {
                    String appId = request.getUrl().getQueryParameter("id");
                    return mAppsController.getAppBannerWebResourceResponse(appId);
                }
            }
            // Returning null lets the WebView fetch every other request normally.
            return null;
        }
    }

    /**
     * Silences page dialogs and routes console output to logcat.
     */
    private class WidgetPortalChromeClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {

        }

        /**
         * Alerts are logged and confirmed at once. Returning true tells the WebView the alert is
         * handled, so no dialog appears and the page's script goes on.
         */
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            Log.d(TAG, "FoLog: OnJsAlert: " + message + " url: " + url);
            result.confirm();
            return true;
        }

        /**
         * Returning true marks the message as handled, so the WebView does not log it a second
         * time itself.
         */
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            Log.d(TAG, "FoLog: onConsoleMessage "
                    + consoleMessage.message() + " From line "
                    + consoleMessage.lineNumber() + " of "
                    + consoleMessage.sourceId()
                    + ", sourceId: "
                    + consoleMessage.sourceId());
            return true;
        }
    }

    /**
     * The WebView calls these methods on its own background thread, not the UI thread. Action
     * methods therefore post to the UI thread and return their fixed value before the listener has
     * acted, so 0 or true says nothing about the outcome. Getters and some actions call the
     * listener directly on the bridge thread.
     */
    final class JavaScriptAPI {
        JavaScriptAPI() {
        }

        /**
         * Checked once before posting and again inside the runnable, because the listener can
         * change between the two.
         */
        @JavascriptInterface
        public void onPortalLoaded() {
            if (mOnWidgetPortalStbListener != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mOnWidgetPortalStbListener != null) {
                            mOnWidgetPortalStbListener.onWpOnPortalLoaded();
                        }
                    }
                });
            }
        }

        /**
         * Always returns 0, before onWpStop runs.
         */
        @JavascriptInterface
        public int stop() {
            Log.d(TAG, "Stop");
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mOnWidgetPortalStbListener != null) {
                        mOnWidgetPortalStbListener.onWpStop();
                    }
                }
            });
            return 0;
        }

        @JavascriptInterface
        public int pause() {
            Log.d(TAG, "Pause");
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mOnWidgetPortalStbListener != null) {
                        mOnWidgetPortalStbListener.onWpPause();
                    }
                }
            });
            return 0;
        }

        /**
         * The page calls play(url) or play(url, options). The bridge picks the overload by the
         * number of arguments.
         */
        @JavascriptInterface
        public int play(final String url) {
            Log.d(TAG, "play url: " + url);
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mOnWidgetPortalStbListener != null) {
                        mOnWidgetPortalStbListener.onWpPlay(url);
                    }
                }
            });

            return 0;
        }

        @JavascriptInterface
        public int play(final String url, final String options) {
            Log.d(TAG, "play url: " + url + " options: " + options);

            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mOnWidgetPortalStbListener != null) {
                        mOnWidgetPortalStbListener.onWpPlay(url, options);
                    }
                }
            });
            return 0;
        }

        /**
         * Always returns true at once, and the position goes to onWpResume unchanged.
         */
        @JavascriptInterface
        public boolean resume(final long position) {
            Log.d(TAG, "resume: " + position);
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mOnWidgetPortalStbListener != null) {
                        mOnWidgetPortalStbListener.onWpResume(position);
                    }
                }
            });

            return true;
        }

        /**
         * Parses a JSON object into a map and, unlike most actions, passes it to the listener
         * directly on the bridge thread.
         */
        @JavascriptInterface
        public void setDrmInfo(final String drmInfo) {

            Gson gson = new Gson();
            Map<String,String> drmInfoObject = gson.fromJson(drmInfo, new HashMap<String, String>().getClass());

            if (mOnWidgetPortalStbListener != null) {
                mOnWidgetPortalStbListener.onWidgetPortalSetDrmInfo(drmInfoObject);
            }
        }

        /**
         * Each of the four values is scaled with convertWithScale before posting. For example, x =
         * 100 reaches onWpSetVideo as 150 under the 1.5 factor. The display density is only
         * logged.
         */
        @JavascriptInterface
        public void setVideoPosition(int x, int y, int width, int height) {
            Log.d(TAG, "SetVideo: " + y + ", " + x+ ", " + width + ", " + height + ", " + getActivity().getResources().getDisplayMetrics().density);

            final int convertedX = convertWithScale(x);
            final int convertedY = convertWithScale(y);
            final int convertedWidth = convertWithScale(width);
            final int convertedHeight = convertWithScale(height);

            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mOnWidgetPortalStbListener != null) {
                        mOnWidgetPortalStbListener.onWpSetVideo(convertedX, convertedY, convertedWidth, convertedHeight);
                    }
                }
            });
        }

        @JavascriptInterface
        public void setVideoFullScreen() {
            Log.d(TAG, "fullscreen");
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mOnWidgetPortalStbListener != null) {
                        mOnWidgetPortalStbListener.onWpVideoFullScreen();
                    }
                }
            });

        }

        @JavascriptInterface
        public String getMacAddress() {
            if (mOnWidgetPortalStbListener != null) {
                String mac = mOnWidgetPortalStbListener.onWpGetMacAddress();
                Log.d(TAG, "GetMacAddress: " + mac);
                // The MAC address is lower-cased, and a null from the listener is returned as
                // null. Without a listener the page gets an empty string.
                return mac != null ? mac.toLowerCase() : mac;
            }
            return "";
        }

        /**
         * Answers synchronously on the bridge thread through responseAsync, with only the flag
         * carrying the result and an empty object as payload. A link counts as openable only when
         * both URLUtil.isValidUrl and Patterns.WEB_URL accept it. Input that is not JSON, or lacks
         * a "url" key, answers false.
         */
        @JavascriptInterface
        public void canOpenExternalDeeplink(final String id, String data) {
            try {
                JSONObject jObject = new JSONObject(data);
                if (jObject.has("url")) {

                    String url = jObject.getString("url");
                    boolean isValid = URLUtil.isValidUrl(url) && Patterns.WEB_URL.matcher(url).matches();

                    responseAsync(id, isValid, "{}");
                } else {
                    responseAsync(id, false, "{}");
                }
            } catch (JSONException err) {
                Log.e(TAG, "JSONException with id: " + id + " data: " + data, err);
                responseAsync(id, false, "{}");
            }
        }

        /**
         * Starts an ACTION_VIEW intent for any URI parsed from "url", without the checks
         * canOpenExternalDeeplink makes. Success is sent as soon as startActivity returns. When no
         * activity handles the URI, ActivityNotFoundException is caught and the answer is false.
         */
        @JavascriptInterface
        public void openExternalDeeplink(final String id, String data) {
            try {
                JSONObject jObject = new JSONObject(data);
                if (jObject.has("url")) {

                    String url = jObject.getString("url");

                    Uri uri = Uri.parse(url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);

                    startActivity(intent);

                    responseAsync(id, true, "{}");
                } else {
                    responseAsync(id, false, "{}");
                }
            } catch (JSONException err) {
                Log.e(TAG, "JSONException with id: " + id + " data: " + data, err);
                responseAsync(id, false, "{}");
            } catch (ActivityNotFoundException err) {
                Log.e(TAG, "No activity for id: " + id + " data: " + data, err);
                responseAsync(id, false, "{}");
            }
        }

        /**
         * Returns the listener's address string unchanged.
         */
        @JavascriptInterface
        public String getIpAddress() {
            return mOnWidgetPortalStbListener.onWpGetIpAddress();
        }

        /**
         * Build.DISPLAY is the build ID string shown to users.
         */
        @JavascriptInterface
        public String getDisplay() {
            Log.d(TAG, "GetDisplay: " + Build.DISPLAY);
            return Build.DISPLAY;
        }

        @JavascriptInterface
        public String getDevice() {
            Log.d(TAG, "GetDevice: " + Build.DEVICE);
            return Build.DEVICE;
        }

        /**
         * When mIsPortalLoadedCallbackAvailable is false, each call to this method also reports
         * the portal as loaded, directly on the bridge thread. The listener's model is queried
         * twice, once for the log and once for the result. Without a listener it falls back to
         * Build.MODEL.
         */
        @JavascriptInterface
        public String getModel() {
            if (mOnWidgetPortalStbListener != null) {
                if (!mIsPortalLoadedCallbackAvailable) {
                    mOnWidgetPortalStbListener.onWpOnPortalLoaded();
                }
                Log.d(TAG, "GetModel: " + mOnWidgetPortalStbListener.onWpGetModel());
                return mOnWidgetPortalStbListener.onWpGetModel();
            } else {
                return Build.MODEL;
            }
        }

        @JavascriptInterface
        public String getManufacturer() {
            Log.d(TAG, "GetManufaturer: " + Build.MANUFACTURER);
            return Build.MANUFACTURER;
        }

        @JavascriptInterface
        public String getBuildVersion() {
            if (mOnWidgetPortalStbListener != null) {
                String version = mOnWidgetPortalStbListener.onWpGetVersionName();
                // Versions longer than 32 characters are cut to their first 32. Null passes
                // through as null.
                if (version != null && version.length() > 32) {
                    return version.substring(0, 32);
                }
                return version;
            } else {
                return "";
            }
        }

        /**
         * Returns the bootloader version string, not an image.
         */
        @JavascriptInterface
        public String getBootImage() {
            return Build.BOOTLOADER;
        }

        /**
         * Returns the serial number that the listener reports.
         */
        @JavascriptInterface
        public String getSerialNumber() {
            String serial = mOnWidgetPortalStbListener.onWpGetSerial();
            Log.d(TAG, "GetSerialNumber: " + serial);
            if (mOnWidgetPortalStbListener != null) {
                return serial;
            } else
                return "";
        }

        /**
         * Prefixed with "Android ", so release 9 is returned as "Android 9".
         */
        @JavascriptInterface
        public String getFirmwareVersion() {
            Log.d(TAG, "GetFirmwareVersion: " + Build.VERSION.RELEASE);
            return "Android " + Build.VERSION.RELEASE;
        }

        /**
         * Replaces the stored properties as a whole. Malformed JSON is logged and the old object
         * kept. A null or empty string makes Gson return null, which then replaces the field.
         */
        @JavascriptInterface
        public void setWidgetPortalProperties(String propertiesString) {
            Log.d(TAG, "setWidgetPortalProperties");
            Gson gson = new Gson();
            try {
                mWidgetPortalProperties = gson.fromJson(propertiesString, WidgetPortalProperties.class);
            } catch (JsonSyntaxException e) {
                Log.d(TAG, "The properties was syntactically incorrect", e);
            }
        }

        /**
         * Returns the listener's build time string, or an empty string without a listener.
         */
        @JavascriptInterface
        public String getBuildDate() {
            if (mOnWidgetPortalStbListener != null) {
                return mOnWidgetPortalStbListener.onWpGetBuildTime();
            }
            return "";
        }

        /**
         * The listener is queried twice, for the log and for the result. Without a listener the
         * result is 0.
         */
        @JavascriptInterface
        public long getDuration() {
            if (mOnWidgetPortalStbListener != null) {
                Log.d(TAG, "onWidgetPortalFragmentGetDuration: " + mOnWidgetPortalStbListener.onWpGetDuration());
                return mOnWidgetPortalStbListener.onWpGetDuration();
            }
            return 0;
        }

        @JavascriptInterface
        public long getPosition() {
            if (mOnWidgetPortalStbListener != null) {
                Log.d(TAG, "Get position: " + mOnWidgetPortalStbListener.onWpGetPosition());
                return mOnWidgetPortalStbListener.onWpGetPosition();
            }
            return 0;
        }

        @JavascriptInterface
        public void gotoPosition(int destination) {
            Log.d(TAG, "gotoPosition: " + destination);
        }

        /**
         * Returns the listener's own answer synchronously on the bridge thread, or false without a
         * listener.
         */
        @JavascriptInterface
        public boolean fastForward(int speedFactor) {
            Log.d(TAG, "FastForward: " + speedFactor);
            if (mOnWidgetPortalStbListener != null) {
                return mOnWidgetPortalStbListener.onWpFastForward(speedFactor);
            } else {
                return false;
            }
        }

        /**
         * Same path as fastForward, through onWpRewind.
         */
        @JavascriptInterface
        public boolean rewind(int speedFactor) {
            Log.d(TAG, "Rewind: " + speedFactor);
            if (mOnWidgetPortalStbListener != null) {
                return mOnWidgetPortalStbListener.onWpRewind(speedFactor);
            } else {
                return false;
            }
        }

        /**
         * Passes the page's log level straight to WidgetPortalLogger, without mapping it to
         * Android log levels.
         */
        @JavascriptInterface
        public void log(final String logString, final int portalLogLevel) {
            WidgetPortalLogger.Log(portalLogLevel, logString);
        }

        /**
         * Queried twice like getDuration. Without a listener an empty string is returned.
         */
        @JavascriptInterface
        public String getTypeDetail() {
            if (mOnWidgetPortalStbListener != null) {
                Log.d(TAG, "Get Type Detail: " + mOnWidgetPortalStbListener.onWpGetTypeDetail());
                return mOnWidgetPortalStbListener.onWpGetTypeDetail();
            }
            return "";
        }

        /**
         * The store is posted to the UI thread while getValue reads synchronously on the bridge
         * thread. A getValue right after setValue for the same key can still see the previous
         * value.
         */
        @JavascriptInterface
        public void setValue(final String key, final String value) {
            Log.d(TAG, "Storing key:" + key + " value:" + value);

            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mOnWidgetPortalStbListener != null) {
                        mOnWidgetPortalStbListener.onWpSetValue(key, value);
                    }
                }
            });
        }

        /**
         * An empty string is both the default passed to the listener for a missing key and the
         * result without a listener.
         */
        @JavascriptInterface
        public String getValue(String key) {
            String value = "";
            if (mOnWidgetPortalStbListener != null) {
                value = mOnWidgetPortalStbListener.onWpGetValue(key, "");
            }
            Log.d(TAG, "Get value. Key: " + key + ", value: " + value);
            return value;
        }

        /**
         * Answers synchronously, and false without a listener.
         */
        @JavascriptInterface
        public boolean supportsTimeshift() {
            if (mOnWidgetPortalStbListener != null) {
                Log.d(TAG, "supportsTimeshift: " + mOnWidgetPortalStbListener.onWpIsTimeshiftSupported());
                return mOnWidgetPortalStbListener.onWpIsTimeshiftSupported();
            } else {
                return false;
            }
        }

        /**
         * Returns the listener's OTT network id, or an empty string without a listener.
         */
        @JavascriptInterface
        public String getOTTNetworkID() {
            if (mOnWidgetPortalStbListener != null) {
                Log.d(TAG, "onWidgetPortalFragmentGetOTTNetworkID");
                return mOnWidgetPortalStbListener.onWpGetOTTNetworkID();
            }
            return "";
        }

        /**
         * Always returns true before the settings are opened.
         */
        @JavascriptInterface
        public boolean openDebugSettings() {
            Log.d(TAG, "openDebugSettings");
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mOnWidgetPortalStbListener != null) {
                        mOnWidgetPortalStbListener.onWpOpenDebugSettings();
                    }
                }
            });
            return true;
        }

        /**
         * Posts the request to show the debug console to the UI thread.
         */
        @JavascriptInterface
        public void showDebugConsole() {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mOnWidgetPortalStbListener != null) {
                        mOnWidgetPortalStbListener.onWpShowDebugConsole();
                    }
                }
            });
        }

        /**
         * The id goes unchanged to onWpSetClosedCaption. Returns true at once.
         */
        @JavascriptInterface
        public boolean setCloseCaption(final String id) {
            Log.d(TAG, "setCloseCaption " + id);
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mOnWidgetPortalStbListener != null) {
                        mOnWidgetPortalStbListener.onWpSetClosedCaption(id);
                    }
                }
            });
            return true;
        }

        /**
         * Two language codes are forwarded in the same order.
         */
        @JavascriptInterface
        public boolean setSubtitleLanguage(final String iso1Lang, final String iso2Lang) {
            Log.d(TAG, "setSubtitleLanguage: " + iso1Lang + ", " + iso2Lang);
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mOnWidgetPortalStbListener != null) {
                        mOnWidgetPortalStbListener.onWpSetSubtitleLanguage(iso1Lang, iso2Lang);
                    }
                }
            });
            return true;
        }

        /**
         * The single code is passed as the listener's first argument, with an empty second code.
         */
        @JavascriptInterface
        public boolean setSubtitleLanguage(final String iso2Lang) {
            Log.d(TAG, "setSubtitleLanguage: " + iso2Lang);
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mOnWidgetPortalStbListener != null) {
                        mOnWidgetPortalStbListener.onWpSetSubtitleLanguage(iso2Lang, "");
                    }
                }
            });
            return true;
        }

        /**
         * False when there is no listener, otherwise the listener's answer.
         */
        @JavascriptInterface
        public boolean isCloseCaptionsSupported() {
            if (mOnWidgetPortalStbListener == null) {
                return false;
            }

            return mOnWidgetPortalStbListener.onWpIsCloseCaptionSupported();
        }

        /**
         * Same pattern as isCloseCaptionsSupported, for subtitles.
         */
        @JavascriptInterface
        public boolean isSubtitlesSupported() {
            if (mOnWidgetPortalStbListener  == null) {
                return false;
            }

            return mOnWidgetPortalStbListener.onWpIsSubtitlesSupported();
        }

        /**
         * Both codes go to onWpSetAudioLanguage. Returns true before it runs.
         */
        @JavascriptInterface
        public boolean setAudioLanguage(final String iso1Lang, final String iso2Lang) {
            Log.d(TAG, "setAudioLanguage: " + iso1Lang + ", " + iso2Lang);
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mOnWidgetPortalStbListener != null) {
                        mOnWidgetPortalStbListener.onWpSetAudioLanguage(iso1Lang, iso2Lang);
                    }
                }
            });
            return true;
        }

        /**
         * Enabling and disabling subtitles share onWpSubtitleEnabled, with true here and false in
         * disableSubtitles.
         */
        @JavascriptInterface
        public boolean enableSubtitles() {
            Log.d(TAG, "enableSubtitles");
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mOnWidgetPortalStbListener != null) {
                        mOnWidgetPortalStbListener.onWpSubtitleEnabled(true);
                    }
                }
            });
            return true;
        }

        /**
         * Posts the teletext switch to the UI thread. Returns true at once.
         */
        @JavascriptInterface
        public boolean enableTeletext() {
            Log.d(TAG, "enableTeletext");
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mOnWidgetPortalStbListener != null) {
                        mOnWidgetPortalStbListener.onWpEnableTeletext();
                    }
                }
            });
            return true;
        }

        /**
         * Counterpart of enableTeletext, through onWpDisableTeletext.
         */
        @JavascriptInterface
        public boolean disableTeletext() {
            Log.d(TAG, "disableTeletext");
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mOnWidgetPortalStbListener != null) {
                        mOnWidgetPortalStbListener.onWpDisableTeletext();
                    }
                }
            });
            return true;
        }

        /**
         * Asks the listener synchronously on the bridge thread.
         */
        @JavascriptInterface
        public boolean isTeletextInStream() {
            Log.d(TAG, "isTeletextInStream");
            return mOnWidgetPortalStbListener.isTeletextInStream();
        }

        @JavascriptInterface
        public boolean disableSubtitles() {
            Log.d(TAG, "disableSubtitles");
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mOnWidgetPortalStbListener != null) {
                        mOnWidgetPortalStbListener.onWpSubtitleEnabled(false);
                    }
                }
            });
            return true;
        }

        /**
         * The page's aspect format number is passed unchanged to onWpSetTvFormat.
         */
        @JavascriptInterface
        public void setAspectFormat(final int format) {
            Log.d(TAG, "setAspectFormat: " + format);
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mOnWidgetPortalStbListener != null) {
                        mOnWidgetPortalStbListener.onWpSetTvFormat(format);
                    }
                }
            });
        }

        /**
         * Posted to the UI thread, with nothing returned to the page.
         */
        @JavascriptInterface
        public void exitApp() {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mOnWidgetPortalStbListener != null) {
                        mOnWidgetPortalStbListener.onWpOnExitApp();
                    }
                }
            });
        }

        /**
         * Called on the bridge thread, not posted, so the listener must cope with a non-UI thread
         * here.
         */
        @JavascriptInterface
        public void loadExternalUri(String originalURI, String overlayImageURL, String TvChannelId) {
            if (mOnWidgetPortalStbListener != null) {
                mOnWidgetPortalStbListener.onWpLoadExternalUri(originalURI, overlayImageURL, TvChannelId);
            }
        }

        /**
         * Reuses the external-URI path with an empty overlay image and channel id.
         */
        @JavascriptInterface
        public void loadBrowserUrl(String uri) {
            if (mOnWidgetPortalStbListener!= null) {
                mOnWidgetPortalStbListener.onWpLoadExternalUri(uri, "", "");
            }
        }

        /**
         * Falls back to Build.MODEL when there is no listener, as getModel does.
         */
        @JavascriptInterface
        public String getName() {
            if (mOnWidgetPortalStbListener != null) {
                return mOnWidgetPortalStbListener.onWpGetName();
            } else {
                return Build.MODEL;
            }
        }

        /**
         * Missing "appId" passes an empty id to the listener. When the listener reports that
         * uninstall did not start, the page is answered at once with "uninstall_app_not_found".
         * Otherwise the answer waits for deleteAppOnActivityResult. Without a listener no answer
         * is sent.
         */
        @JavascriptInterface
        public void deleteApp(final String asyncId, String data) {
                try {
                    JSONObject jObject = new JSONObject(data);
                    String appId = "";
                    if (jObject.has("appId")) {
                        appId = jObject.getString("appId");
                    }

                    if (mOnWidgetPortalStbListener != null) {
                        boolean deleteApplicationStarted = mOnWidgetPortalStbListener.onWpDeleteApp(appId);
                        if (!deleteApplicationStarted) {
                            responseAsync(asyncId, false, "{\"success\": false, \"reason\":\"uninstall_app_not_found\"}");
                        } else {
                            // Only one request can wait here. A second deleteApp before the result
                            // replaces this id, and the earlier request gets no answer.
                            mDeleteAppAsyncId = asyncId;
                        }
                    }
                } catch (JSONException e) {
                    Log.e(TAG, "JSONException", e);
                    responseAsync(asyncId, false, "{\"success\": false, \"reason\":\"uninstall_could_not_parse_command\"}");
                }
        }

        /**
         * Answers synchronously with the listener's launch result. A missing "appId" tries an
         * empty id, and without a listener no answer is sent.
         */
        @JavascriptInterface
        public void launchApp(final String id, String data) {
            try {
                JSONObject jObject = new JSONObject(data);
                String appId = "";
                if (jObject.has("appId")) {
                    appId = jObject.getString("appId");
                }

                if (mOnWidgetPortalStbListener != null) {
                    boolean launched = mOnWidgetPortalStbListener.onWpLaunchApp(appId);
                    if (launched) {
                        responseAsync(id, true, "{\"success\": true}");
                    } else {
                        responseAsync(id, false, "{\"success\": false}");
                    }
                }
            } catch (JSONException err) {
                Log.e(TAG, "JSONException with id: " + id + " data: " + data, err);
                responseAsync(id, false, "{\"success\": false}");
            }
        }

        @JavascriptInterface
        public void getAppList(final String id, String data) {
            if (mOnWidgetPortalStbListener != null) {
                mOnWidgetPortalStbListener.onWpGetAppList(appList -> {
                    Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
                    String appListAsJsonArray = gson.toJson(appList);

                    responseAsync(id, true, appListAsJsonArray);
                });
            } else {
                Log.e(TAG, "Apps not loaded");
                responseAsync(id, false, "{}");
            }
        }

        /**
         * Returns -1 without a listener, so the page can tell "no support" from any version the
         * listener reports.
         */
        @JavascriptInterface
        public int appSupportVersion() {
            if (mOnWidgetPortalStbListener != null) {
                return mOnWidgetPortalStbListener.onWpAppSupportVersion();
            }

            return -1;
        }

        @JavascriptInterface
        public String getSubtitles(boolean getAsObject) {
            if (mOnWidgetPortalStbListener != null) {
                List<FoMediaPlayerSubtitle> subtitles = mOnWidgetPortalStbListener.onWpGetSubtitles();

                // With getAsObject true the page gets full objects with their @Expose fields.
                // Otherwise it gets only names, so subtitles named A and B give ["A","B"]. Without
                // a listener it gets "[]".
                if (getAsObject) {
                    Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
                    return gson.toJson(subtitles);
                } else {
                    JSONArray sublist = new JSONArray();
                    for (FoMediaPlayerSubtitle sub : subtitles) {
                        sublist.put(sub.getName());
                    }
                    return sublist.toString();
                }
            }
            return "[]";
        }

        @JavascriptInterface
        public String getAudioTracks(boolean getAsObject) {
            if (mOnWidgetPortalStbListener != null) {
                List<FoMediaPlayerAudioTrack> audioTracks = mOnWidgetPortalStbListener.onWpGetAudioTracks();

                // Same two output shapes as getSubtitles, built from audio tracks.
                if (getAsObject) {
                    Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
                    return gson.toJson(audioTracks);
                } else {
                    JSONArray trackList = new JSONArray();
                    for (FoMediaPlayerAudioTrack audioTrack : audioTracks) {
                        trackList.put(audioTrack.getName());
                    }
                    return trackList.toString();
                }
            }
            return "[]";
        }

        @JavascriptInterface
        public void openNativeSettings() {
            Intent intent = new Intent(android.provider.Settings.ACTION_SETTINGS);
            // Request code 10001 marks this settings launch when the result comes back to the
            // fragment.
            startActivityForResult(intent, 10001);
        }

        /**
         * The listener is only checked for presence. Channels come from a new TifService built
         * with the activity on each call, and are serialized with a plain Gson, so every field is
         * sent. The answer is synchronous on the bridge thread.
         */
        @JavascriptInterface
        public void getTifChannelList(final String id, String data) {
            if (mOnWidgetPortalStbListener != null) {
                String tifChannelsAsJsonArray = new Gson().toJson(new TifService(getActivity()).getTifChannels());
                Log.d(TAG, "JSON: " + tifChannelsAsJsonArray);
                responseAsync(id, true, tifChannelsAsJsonArray);
            } else {
                Log.e(TAG, "Apps not loaded");
                responseAsync(id, false, "{}");
            }
        }

        /**
         * False when there is no listener.
         */
        @JavascriptInterface
        public boolean isUiVisible() {
            if (mOnWidgetPortalStbListener != null) {
                return mOnWidgetPortalStbListener.onWpIsUiVisible();
            }

            return false;
        }

        @JavascriptInterface
        public void getCurrentAppLifecycle(final String id, String data) {
            if (mOnWidgetPortalStbListener != null) {
                try {
                    JSONObject jData = new JSONObject();
                    AppLifecycle appLifecycle = mOnWidgetPortalStbListener.onWpGetAppLifecycle();

                    // On success the payload is {"appLifecycle":"NAME"}. Both failure paths send
                    // success false with UNDEFINED, so the page always receives a lifecycle value.
                    jData.put("appLifecycle", appLifecycle.toString());

                    responseAsync(id, true, jData.toString());
                } catch (JSONException err) {
                    responseAsync(id, false, "{\"appLifecycle\": \"" + AppLifecycle.UNDEFINED.toString() + "\"}");
                }
            } else {
                responseAsync(id, false, "{\"appLifecycle\": \"" + AppLifecycle.UNDEFINED.toString() + "\"}");
            }
        }

        /**
         * Volume reads and writes go directly to the listener on the bridge thread. The read gives
         * 0 without a listener.
         */
        @JavascriptInterface
        public int getAudioVolume() {
            if (mOnWidgetPortalStbListener != null) {
                return mOnWidgetPortalStbListener.onWpGetAudioVolume();
            }

            return 0;
        }

        /**
         * The value is passed as given, with no range check here.
         */
        @JavascriptInterface
        public void setAudioVolume(final int value) {
            if (mOnWidgetPortalStbListener != null) {
                mOnWidgetPortalStbListener.onWpSetAudioVolume(value);
            }
        }

        /**
         * Mute and unmute call the listener directly, with no return value to the page.
         */
        @JavascriptInterface
        public void mute() {
            if (mOnWidgetPortalStbListener != null) {
                mOnWidgetPortalStbListener.onWpMute();
            }
        }

        @JavascriptInterface
        public void unmute() {
            if (mOnWidgetPortalStbListener != null) {
                mOnWidgetPortalStbListener.onWpUnMute();
            }
        }
        /**
         * False without a listener.
         */
        @JavascriptInterface
        public boolean isMuted() {
            if (mOnWidgetPortalStbListener != null) {
                return mOnWidgetPortalStbListener.onWpIsMuted();
            }
            return false;
        }

        /**
         * The answer is sent when the listener calls back, with the count as a bare number.
         * Without a listener no answer is sent, unlike getAppList.
         */
        @JavascriptInterface
        public void getSystemNotificationCount(final String id, String data) {
            if (mOnWidgetPortalStbListener != null) {
                mOnWidgetPortalStbListener.onWpGetSystemNotificationCount(count -> {
                    responseAsync(id, true, "{\"notificationcount\": " + count + "}");
                });
            }
        }

        @JavascriptInterface
        public void getSystemNotificationList(final String id, String data) {
            if (mOnWidgetPortalStbListener != null) {
                mOnWidgetPortalStbListener.onWpGetSystemNotificationList(systemNotifications -> {
                    Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
                    String systemNotificationArray = gson.toJson(systemNotifications);
                    responseAsync(id, true, systemNotificationArray);
                });
            }
        }

        /**
         * data is parsed on the UI thread, and malformed JSON answers false. The success answer is
         * queued right after the listener returns. Without a listener no answer is sent.
         */
        @JavascriptInterface
        public void openSystemNotification(final String id, String data) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mOnWidgetPortalStbListener != null) {
                        Gson gson = new Gson();
                        try {
                            SystemNotification notification = gson.fromJson(data, SystemNotification.class);
                            mOnWidgetPortalStbListener.onWpOpenSystemNotification(notification);
                            responseAsync(id, true, "{}");
                        } catch (JsonSyntaxException e) {
                            Log.d(TAG, "The object was syntactically incorrect", e);
                            responseAsync(id, false, "{}");
                        }
                    }
                }
            });
        }

        /**
         * Same parse-and-answer flow as openSystemNotification, ending in
         * onWpDismissSystemNotification.
         */
        @JavascriptInterface
        public void dismissSystemNotification(final String id, String data) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mOnWidgetPortalStbListener != null) {
                        Gson gson = new Gson();
                        try {
                            SystemNotification notification = gson.fromJson(data, SystemNotification.class);
                            mOnWidgetPortalStbListener.onWpDismissSystemNotification(notification);
                            responseAsync(id, true, "{}");
                        } catch (JsonSyntaxException e) {
                            Log.d(TAG, "The object was syntactically incorrect", e);
                            responseAsync(id, false, "{}");
                        }
                    }
                }
            });
        }

        /**
         * Returns -1 without a listener, as appSupportVersion does.
         */
        @JavascriptInterface
        public int getSystemNotificationVersion() {
            if (mOnWidgetPortalStbListener != null) {
                return mOnWidgetPortalStbListener.onWpSystemNotificationVersion();
            }

            return -1;
        }

        /**
         * Called directly on the bridge thread, not posted.
         */
        @JavascriptInterface
        public void reboot() {
            if (mOnWidgetPortalStbListener != null) {
                mOnWidgetPortalStbListener.onWpReboot();
            }
        }

        /**
         * False without a listener.
         */
        @JavascriptInterface
        public boolean isPlaying() {
            if (mOnWidgetPortalStbListener != null) {
                return mOnWidgetPortalStbListener.onWpIsPlaying();
            }
            return false;
        }

        /**
         * Paired with getModelSubType, which returns an empty string without a listener.
         */
        @JavascriptInterface
        public boolean isOverwriteModelSubType() {
            if (mOnWidgetPortalStbListener != null) {
                return mOnWidgetPortalStbListener.getWpIsOverwriteModelSubType();
            }

            return false;
        }

        @JavascriptInterface
        public String getModelSubType() {
            if (mOnWidgetPortalStbListener != null) {
                return mOnWidgetPortalStbListener.getWpModelSubType();
            }

            return "";
        }

        /**
         * The page's reason text goes unchanged to the listener.
         */
        @JavascriptInterface
        public void loadOfflinePortal(String reason) {
            if (mOnWidgetPortalStbListener != null) {
                mOnWidgetPortalStbListener.onWpLoadOfflinePortal(reason);
            }
        }

        /**
         * Online load and reload both go to the listener on the bridge thread.
         */
        @JavascriptInterface
        public void loadOnlinePortal() {
            if (mOnWidgetPortalStbListener != null) {
                mOnWidgetPortalStbListener.onWpLoadOnlinePortal();
            }
        }

        @JavascriptInterface
        public void reloadPortal() {
            if (mOnWidgetPortalStbListener != null) {
                mOnWidgetPortalStbListener.onWpReloadPortal();
            }
        }

        @JavascriptInterface
        public String getIPTVNetworkID() {
            return mOnWidgetPortalStbListener.getWpIPTVNetworkID();
        }

        @JavascriptInterface
        public float getFramerate() {
            return mOnWidgetPortalStbListener.getWpFramerate();
        }

        @JavascriptInterface
        public String getAspect() {
            return mOnWidgetPortalStbListener.getWpAspect();
        }

        @JavascriptInterface
        public String getEncoding() {
            return mOnWidgetPortalStbListener.getWpEncoding();
        }

        @JavascriptInterface
        public boolean isFallbackPortalEmbedded() {
            return mOnWidgetPortalStbListener.isWpFallbackPortalEmbedded();
        }

        @JavascriptInterface
        public void sendMediaInfo(String mediainfo) {
            mOnWidgetPortalStbListener.onWpSendMediaInfo(mediainfo);
        }

        /**
         * Posted to the UI thread.
         */
        @JavascriptInterface
        public void goToSleep() {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mOnWidgetPortalStbListener.onWpGoToSleep();
                }
            });
        }

        /**
         * The options string goes unchanged to the listener.
         */
        @JavascriptInterface
        public void setCapabilities(String portalOptions) {
            mOnWidgetPortalStbListener.onWpSetCapabilities(portalOptions);
        }

        @JavascriptInterface
        public void getConnectionState(final String id, String data) {
            if (mOnWidgetPortalStbListener != null) {
                boolean isOnline = mOnWidgetPortalStbListener.onWpIsOnline();
                String networkStateString = isOnline ? "UP" : "DOWN";

                // The payload uses bare keys. That is valid here because responseAsync runs it as
                // a JavaScript object literal and does not parse it as JSON. For example, online
                // gives {state: "UP", type: "NAME"}, where NAME is the enum constant name.
                responseAsync(id, true, "{state: \"" + networkStateString + "\", type: \"" + mOnWidgetPortalStbListener.onWpGetConnectionType().name() + "\"}");
            } else {
                responseAsync(id, false, "{}");
            }
        }

        /**
         * Called directly on the bridge thread, and only with a listener present.
         */
        @JavascriptInterface
        public void showNativeLicenses() {
            if (mOnWidgetPortalStbListener != null) {
                mOnWidgetPortalStbListener.onWpShowNativeLicenses();
            }
        }
    }
}
