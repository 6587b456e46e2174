/*
 * Hosts a web portal page in a FokusOnWebview and connects it to a native media player and to the
 * host activity. Page JavaScript calls methods on the inner JavaScriptAPI object, registered under
 * the name "Android". Most calls hop onto the UI thread and forward to the
 * OnWidgetPortalFragmentListener taken from the attached context; request-style calls answer
 * through responseAsync. Native events flow the other way through fireJsEvent,
 * fireJsEventOnNativeTablet, onStateChanged and postRotationEvent, all of which end in loadUrl
 * posting a javascript: URL to the webview. A bootstrapped flag, set once the portal counts as
 * loaded, gates native back handling and the player, network and subtitle events.
 */
package com.evlazo.android.fragment;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.URLUtil;
import android.webkit.WebSettings;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;
import com.evlazo.android.R;
import com.evlazo.android.fokusonlibrary.model.CastingConnectionState;
import com.evlazo.android.fokusonlibrary.model.CastingDevice;
import com.evlazo.android.fokusonlibrary.model.CastingSession;
import com.evlazo.android.fokusonlibrary.model.ConnectionType;
import com.evlazo.android.fokusonlibrary.model.Download;
import com.evlazo.android.fokusonlibrary.model.Notification;
import com.evlazo.android.fokusonlibrary.model.WidgetPortalProperties;
import com.evlazo.android.fokusonlibrary.transformer.DownloadTransformer;
import com.evlazo.android.fokusonlibrary.util.NetworkUtils;
import com.evlazo.android.service.OnWidgetPortalFragmentListener;
import com.evlazo.fokuson.widgetportal.view.FokusOnWebview;
import com.evlazo.fokuson.mediaplayer.FoMediaPlayerAudioTrack;
import com.evlazo.fokuson.mediaplayer.FoMediaPlayerSubtitle;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * WidgetPortal fragment, that shows a Webview and
 * teams up with a Media player to use
 * views side by side, where webview can set coordinates
 * and resize media player to be placed by the correct
 * position.
 *
 * The WidgetPortal fragment communicates with its parent
 * (usually an activity) by invoking the OnWidgetPortalFragmentListener
 * methods.
 *
 */
public class WidgetPortalMultiscreenFragment extends BaseFragment implements FokusOnWebview.OnFokusOnWebViewListener, View.OnTouchListener {

    /**
     * Log tag shared by the fragment and by its inner JavaScriptAPI class, which reads it directly
     * as an outer static field.
     */
    private static final String TAG = WidgetPortalMultiscreenFragment.class.getSimpleName();

    /**
     * Replaced by every initWebview call, so a runnable must read this field when it runs and not
     * capture an older instance. The loadUrl variants do that by re-checking the field inside
     * their posted runnables.
     */
    private FokusOnWebview mWidgetPortalWebView;
    /**
     * Container from the fragment layout. initWebview empties it before adding a fresh webview, so
     * after each call it holds only the current webview.
     */
    private ViewGroup mWidgetPortalRoot;
    /**
     * Argument keys written by newInstance and read back in onCreateView, so the URL and callback
     * mode survive when the framework re-creates the fragment.
     */
    private static final String INTENT_KEY_WIDGET_PORTALURL = "INTENT_KEY_WIDGET_PORTALURL";
    private static final String INTENT_KEY_PORTAL_CALLBACK_AVAILABLE = "INTENT_KEY_PORTAL_CALLBACK_AVAILABLE";
    /**
     * An empty value means no page is loaded when the webview is built. reloadPortal always
     * reloads this URL, not whatever page the webview currently shows.
     */
    private String mWidgetPortalUrl = "";
    /**
     * Defaults are set in onCreateView and replaced wholesale by setWidgetPortalProperties when
     * the page sends its own JSON. backPressed reads the native back flag from whatever object is
     * held here at that moment.
     */
    private WidgetPortalProperties mWidgetPortalProperties;
    /**
     * Bound in onAttachToContext and cleared in onDetach. Bridge calls come from the page at any
     * time, so every use checks for null, and each posted runnable checks again because detach can
     * happen between posting and running.
     */
    private OnWidgetPortalFragmentListener mOnWidgetPortalFragmentListener;
    /**
     * Volatile because JavascriptInterface methods run on a WebView background thread, while
     * backPressed, onStateChanged and the event methods read the flag on the UI thread. It is
     * reset to false whenever a new view is created or the portal URL is reloaded.
     */
    private volatile boolean mWidgetPortalBootstrapped = false; /* Indicates if we have had added JavascriptInterface to the webview and the portal is being displayed */

    /* Indicates if portal has a javascript callback available, that needs to be called before we know if the portal can be shown to the end-user*/
    private boolean mIsPortalLoadedCallbackAvailable = true;

    /**
     * The framework re-creates fragments through this no-argument constructor, so all setup data
     * must go through the arguments Bundle built in newInstance.
     */
    public WidgetPortalMultiscreenFragment() {
    }

    /**
     * Stores the URL and callback mode in the arguments Bundle rather than in fields. The values
     * then survive re-creation, and onCreateView copies them into mWidgetPortalUrl and
     * mIsPortalLoadedCallbackAvailable.
     */
    public static WidgetPortalMultiscreenFragment newInstance(final String url, final boolean isPortalLoadedCallbackAvailable) {
        WidgetPortalMultiscreenFragment fragment = new WidgetPortalMultiscreenFragment();
        Bundle args = new Bundle();
        args.putString(INTENT_KEY_WIDGET_PORTALURL, url);
        args.putBoolean(INTENT_KEY_PORTAL_CALLBACK_AVAILABLE, isPortalLoadedCallbackAvailable);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * On API 23 and above this overload binds the listener; the version check in
     * onAttach(Activity) keeps the same binding from running a second time there.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        onAttachToContext(context);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            onAttachToContext(activity);
        }
    }

    /**
     * The host must implement OnWidgetPortalFragmentListener. A host that does not fails at attach
     * time with IllegalArgumentException instead of running with a null listener that silently
     * drops every bridge call.
     */
    private void onAttachToContext(Context context) {
        try {
            mOnWidgetPortalFragmentListener = (OnWidgetPortalFragmentListener) context;
        } catch (ClassCastException e) {
            throw new IllegalArgumentException(context.toString()
                    + " does not implement the WidgetPortalFragmentService interface");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so bridge calls that reach the fragment after detach find null and are dropped
        // instead of reaching a host that is no longer attached.
        mOnWidgetPortalFragmentListener = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_widget_portal, container, false);
        Bundle bundle = getArguments();
        // A new view means a new webview that has not yet reported itself loaded. Events that
        // depend on bootstrapping stay suppressed until the new page reports in again.
        mWidgetPortalBootstrapped = false;
        // Defaults that hold until the page sends its own properties: native back support off, so
        // backPressed finishes the activity, and HLS type detail off.
        mWidgetPortalProperties = new WidgetPortalProperties();
        mWidgetPortalProperties.setNativeBackEventSupport(false);
        mWidgetPortalProperties.setTypeDetailHlsPlayer(false);

        // Without arguments the URL keeps its previous value (empty on first creation), and the
        // callback mode keeps its field default of true.
        if (bundle != null) {
            mWidgetPortalUrl = bundle.getString(INTENT_KEY_WIDGET_PORTALURL);
            mIsPortalLoadedCallbackAvailable = bundle.getBoolean(INTENT_KEY_PORTAL_CALLBACK_AVAILABLE);
        }

        // Must be found before initWebview runs, since initWebview clears and fills this
        // container.
        mWidgetPortalRoot = v.findViewById(R.id.fragment_widgetportal_container);
        // Builds the webview, registers the JavaScript bridge and starts loading the portal URL if
        // one is set.
        initWebview();

        // Each newly created portal view starts with subtitles disabled; the page's
        // enableSubtitles call turns them on again. The listener is already bound here because
        // attach happens before view creation.
        if(mOnWidgetPortalFragmentListener != null) {
            mOnWidgetPortalFragmentListener.onWidgetPortalFragmentSubtitleEnable(false);
        }

        overrideFonts(getActivity(), v);
        return v;
    }

    /**
     * Handles activity results from for example the file chooser
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // The webview gets the result with the request code it handed to
        // fokusOnWebViewOpenFileChooser, so it can complete the page's pending file pick.
        super.onActivityResult(requestCode, resultCode, intent);
        Log.d(TAG, "onActivityResult " + requestCode);
        mWidgetPortalWebView.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resumes the webview, gives it focus and re-registers this fragment as its listener.
        // onPause removes the listener, so webview callbacks only reach a resumed fragment.
        mWidgetPortalWebView.onResume();
        mWidgetPortalWebView.requestFocus();
        mWidgetPortalWebView.setOnFokusWebViewListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses the webview and detaches the listener, so file chooser and error callbacks are
        // not delivered while the fragment is paused.
        mWidgetPortalWebView.onPause();
        mWidgetPortalWebView.removeOnFokusWebViewListener();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clients and the bridge are detached, and the webview is removed from its container
        // before destroy(), so nothing calls back into a destroyed webview.
        mWidgetPortalWebView.setWebChromeClient(null);
        mWidgetPortalWebView.addJavascriptInterface(null, "");
        mWidgetPortalWebView.setWebViewClient(null);
        mWidgetPortalRoot.removeAllViews();
        mWidgetPortalWebView.destroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reads the orientation from the current resources configuration. postRotationEvent maps
        // it to the portal's 1 or 3 code and sends it after a short delay.
        postRotationEvent(getResources().getConfiguration().orientation);
    }

    /**
     * Bridge object exposed to the page as the global named "Android". Its methods run on a
     * WebView background thread, so methods that drive the host post a runnable to the UI thread,
     * while simple getters query the listener directly and return synchronously. Methods taking an
     * id answer later through responseAsync with success 1 or -1.
     */
    final class JavaScriptAPI {

        @JavascriptInterface
        public void stop() {
            Log.d(TAG, "Stop");

            // With no activity the fragment is detached and the command is dropped without any
            // reply to the page.
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Checked again inside the runnable because onDetach can clear the
                        // listener after the runnable was posted.
                        if(mOnWidgetPortalFragmentListener != null) {
                            mOnWidgetPortalFragmentListener.onWidgetPortalFragmentStop();
                        }
                    }
                });
            }
        }

        @JavascriptInterface
        public void pause() {
            Log.d(TAG, "Pause");

            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(mOnWidgetPortalFragmentListener != null) {
                            mOnWidgetPortalFragmentListener.onWidgetPortalFragmentPause();
                        }
                    }
                });
            }
        }

        @JavascriptInterface
        public void play(final String url) {
            Log.d(TAG, "play: " + url);
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(mOnWidgetPortalFragmentListener != null) {
                            mOnWidgetPortalFragmentListener.onWidgetPortalFragmentPlay(url);
                        }
                    }
                });
            }
        }


        @JavascriptInterface
        public void play(final String url, final String options) {
            Log.d(TAG, "play: " + url + ", options: " + options);
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mOnWidgetPortalFragmentListener != null) {
                            mOnWidgetPortalFragmentListener.onWidgetPortalFragmentPlay(url, options);
                        }
                    }
                });
            }
        }

        /**
         * Resumes content at position
         * @param position in milliseconds
         */
        @JavascriptInterface
        public void resume(final long position) {
            // Position is captured as a final long so the posted runnable hands the host the exact
            // value the page sent.
            Log.d(TAG, "Resume:" + position);

            if (getActivity() != null) {

                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(mOnWidgetPortalFragmentListener != null) {
                            mOnWidgetPortalFragmentListener.onWidgetPortalFragmentResume(position);
                        }
                    }
                });
            }
        }

        @JavascriptInterface
        public void setVideo(final int x, final int y, final int width, final int height, final int time) {
            Log.d(TAG, "SetVideo: " + y + ", " + x + ", " + width + ", " + height);
            final int h = (height <= 0) ? 1 : height;
            final int w = (width <= 0) ? 1 : width;

            if (getActivity() != null) {
                // Page coordinates are CSS pixels; convertWithScale multiplies them by the display
                // density to get physical pixels for the native player layout.
                final int x1 = convertWithScale(x, getActivity());
                final int y1 = convertWithScale(y, getActivity());
                final int width1 = convertWithScale(w, getActivity());
                final int height1 = convertWithScale(h, getActivity());

                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(mOnWidgetPortalFragmentListener != null) {
                            mOnWidgetPortalFragmentListener.onWidgetPortalFragmentSetVideo(x1, y1, width1, height1);
                        }
                    }
                });
            }
        }

        // Variant that also passes on whether immersive mode should be enabled.
        @JavascriptInterface
        public void setVideo(final int x, final int y, final int width, final int height, final int time, final boolean setImmersiveModeEnabled) {

            // Same clamping and density scaling as the five-argument overload; the immersive flag
            // passes through unchanged.
            Log.d(TAG, "SetVideo: " + y + ", " + x + ", " + width + ", " + height);
            final int h = (height <= 0) ? 1 : height;
            final int w = (width <= 0) ? 1 : width;

            if (getActivity() != null) {
                final int x1 = convertWithScale(x, getActivity());
                final int y1 = convertWithScale(y, getActivity());
                final int width1 = convertWithScale(w, getActivity());
                final int height1 = convertWithScale(h, getActivity());

                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(mOnWidgetPortalFragmentListener != null) {
                            mOnWidgetPortalFragmentListener.onWidgetPortalFragmentSetVideo(x1, y1, width1, height1, setImmersiveModeEnabled);
                        }
                    }
                });
            }
        }

        @JavascriptInterface
        public void fullscreen(int duration) {
            Log.d(TAG, "fullscreen");
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(mOnWidgetPortalFragmentListener != null) {
                            mOnWidgetPortalFragmentListener.onWidgetPortalFragmentFullScreen();
                        }
                    }
                });
            }
        }

        @JavascriptInterface
        public void setImmersiveMode(final boolean enable) {
            Log.d(TAG, "fullscreen");
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mOnWidgetPortalFragmentListener != null) {
                            mOnWidgetPortalFragmentListener.onWidgetPortalFragmentSetImmersiveMode(enable);
                        }
                    }
                });
            }
        }

        @JavascriptInterface
        public boolean isImmersiveMode() {
            return mOnWidgetPortalFragmentListener != null && mOnWidgetPortalFragmentListener.onWidgetPortalIsImmersiveMode();
        }

        @JavascriptInterface
        public String getMacAddress() {
            Log.d(TAG, "GetMacAddress");
            String mac = "";
            if(mOnWidgetPortalFragmentListener != null) {
                mac = mOnWidgetPortalFragmentListener.onWidgetPortalFragmentGetMacAddress();
                if(mac != null) {
                    // WidgetPortal API state it should be lower case
                    mac = mac.toLowerCase();
                }
            }
            return mac;
        }

        @JavascriptInterface
        public String getIpAddress() {
            Log.d(TAG, "GetIpAddress");
            // Answers synchronously with whatever NetworkUtils reports; the listener is not
            // involved.
            return NetworkUtils.getIpAddress();
        }

        @JavascriptInterface
        public String getDisplay() {
            Log.d(TAG, "GetDisplay");
            // Device facts come straight from android.os.Build constants, so these getters work
            // even while the fragment is detached.
            return Build.DISPLAY;
        }

        @JavascriptInterface
        public String getDevice() {
            Log.d(TAG, "GetDevice");
            return Build.DEVICE;
        }

        @JavascriptInterface
        public String getModel() {
            Log.d(TAG, "GetModel: " + Build.MODEL);
            return Build.MODEL;
        }

        @JavascriptInterface
        public String getManufacturer() {
            Log.d(TAG, "GetManufaturer");
            return Build.MANUFACTURER;
        }

        @JavascriptInterface
        public String getBuildVersion() {
            Log.d(TAG, "GetBuildVersion");
            postRotationEvent(getResources().getConfiguration().orientation);

            // Portals without the onPortalLoaded callback count as loaded once they ask for the build version.
            if (!mIsPortalLoadedCallbackAvailable) {
                // Must be set here because onPortalLoaded only sets the flag itself when the
                // callback is available.
                mWidgetPortalBootstrapped = true;

                // Reported on the UI thread, as the page's own onPortalLoaded is.
                onPortalLoaded();
            }

            // Supported WidgetPortal API version
            return "3.33.2";
        }

        @JavascriptInterface
        public String getSerialNumber() {
            // Empty string when detached; otherwise whatever the listener returns, including null.
            String sn = "";

            if(mOnWidgetPortalFragmentListener != null) {
                Log.d(TAG, "GetSerialNumber: " + mOnWidgetPortalFragmentListener.onWidgetPortalFragmentGetSerial());
                sn = mOnWidgetPortalFragmentListener.onWidgetPortalFragmentGetSerial();
            }

            return sn;
        }

        @JavascriptInterface
        public String getFirmwareVersion() {
            Log.d(TAG, "GetFirmwareVersion: " + Build.VERSION.RELEASE);
            return Build.VERSION.RELEASE;
        }

        @JavascriptInterface
        public void setWidgetPortalProperties(final String requestBody) {
            Log.d(TAG, "setWidgetPortalProperties");
            Gson gson = new Gson();

            try {
                mWidgetPortalProperties = gson.fromJson(requestBody, WidgetPortalProperties.class);
            } catch (JsonSyntaxException e) {
                Log.e(TAG, "The properties was syntactically incorrect", e);
            }
        }

        /**
         * 1 or 3, where 1 = portrait, 3 = landscape
         */
        @JavascriptInterface
        public int getInitialOrientation() {
            // Any orientation other than portrait, including undefined, maps to 3. The same
            // mapping is used by postRotationEvent.
            int orientation = (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) ? 1 : 3;
            Log.d(TAG, "GetInitialOrientation: " + orientation);
            return orientation;
        }

        @JavascriptInterface
        public String getBuildDate() {
            Log.d(TAG, "GetBuildDate: 2021-11-17T09:45Z");
            // Returns a fixed string compiled into the class, not a value read from the device or
            // the build.
            return "2021-11-17T09:45Z";
        }

        @JavascriptInterface
        public long getDuration() {
            long duration = 0;

            if(mOnWidgetPortalFragmentListener != null) {
                duration = mOnWidgetPortalFragmentListener.onWidgetPortalFragmentGetDuration();
            }

            return duration;
        }

        /**
         * Signal from portal telling us that a content portal has been loaded and is ready to be displayed.
         * Once the portal is initially shown to the end-user, we need the WidgetPortalMultiscreenFragment to notify the OnWidgetPortalFragmentListener.
         */
        @JavascriptInterface
        public void onPortalLoaded() {
            Log.d(TAG, "onPortalLoaded");

            if(mOnWidgetPortalFragmentListener != null) {
                if(mIsPortalLoadedCallbackAvailable) {
                    mWidgetPortalBootstrapped = true;
                }

                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if(mOnWidgetPortalFragmentListener != null) {
                                mOnWidgetPortalFragmentListener.onWidgetPortalFragmentOnPortalLoaded();
                            }
                        }
                    });
                }
            }
        }

        /**
         * Position of current media in milliseconds
         */
        @JavascriptInterface
        public long getCurrentPosition() {
            // Returns 0 while detached, so the page cannot tell a detached fragment apart from
            // playback at the very start.
            long position = 0;

            if(mOnWidgetPortalFragmentListener != null) {
                position = mOnWidgetPortalFragmentListener.onWidgetPortalFragmentGetPosition();
            }

            return position;
        }


        /**
         * Jump to a position in current media (specified in milliseconds)
         */
        @JavascriptInterface
        public void setPosition(final int msec) {
            // The position is forwarded on the UI thread. Because it is an int in milliseconds,
            // the largest reachable position is about 24.8 days.
            Log.d(TAG, "goToPosition: " + msec);

            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(mOnWidgetPortalFragmentListener != null) {
                            mOnWidgetPortalFragmentListener.onWidgetPortalFragmentSetPosition(msec);
                        }
                    }
                });
            }
        }

        @JavascriptInterface
        public void fastForward() {
            Log.d(TAG, "FastForward");
        }

        @JavascriptInterface
        public void rewind() {
            Log.d(TAG, "Rewind");
        }

        @JavascriptInterface
        public void showMenu(int time) {
            Log.d(TAG, "ShowMenu: " + time);

            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(mOnWidgetPortalFragmentListener != null) {
                            mOnWidgetPortalFragmentListener.onWidgetPortalFragmentShowMenu();
                        }
                    }
                });
            }
        }

        @JavascriptInterface
        public void showDebugConsole() {
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mOnWidgetPortalFragmentListener != null) {
                            mOnWidgetPortalFragmentListener.onWidgetPortalFragmentShowDebugConsole();
                        }
                    }
                });
            }
        }

        @JavascriptInterface
        public void hideMenu(int time) {
            Log.d(TAG, "HideMenu: " + time);

            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(mOnWidgetPortalFragmentListener != null) {
                            mOnWidgetPortalFragmentListener.onWidgetPortalFragmentHideMenu();
                        }
                    }
                });
            }
        }

        @JavascriptInterface
        public String getTypeDetail() {
            Log.d(TAG, "Get Type Detail");
            String typeDetail = "";

            if(mOnWidgetPortalFragmentListener != null) {
                typeDetail = mOnWidgetPortalFragmentListener.onWidgetPortalFragmentGetTypeDetail();
            }

            return typeDetail;
        }

        @JavascriptInterface
        public void onBackEvent(final boolean enableAutoFinish) {
            Log.d(TAG, "onBackEvent: " + enableAutoFinish);

            if(enableAutoFinish) {
                if (mOnWidgetPortalFragmentListener != null) {
                    mOnWidgetPortalFragmentListener.onWidgetPortalFragmentFinishActivity();
                }
            }
        }

        @JavascriptInterface
        public String getWebloginPassword() {
            String password = "";

            if(mOnWidgetPortalFragmentListener != null) {
                password = mOnWidgetPortalFragmentListener.onWidgetPortalFragmentGetWebloginPassword();
            }

            return password;
        }

        @JavascriptInterface
        public String getOTTNetworkID() {
            String ottNetworkID = "";

            if(mOnWidgetPortalFragmentListener != null) {
                Log.d(TAG, "getOttNetworkId: " + mOnWidgetPortalFragmentListener.onWidgetPortalFragmentGetOTTNetworkID());
                ottNetworkID = mOnWidgetPortalFragmentListener.onWidgetPortalFragmentGetOTTNetworkID();
            }

            return ottNetworkID;
        }

        @JavascriptInterface
        public boolean isPlaying() {
            boolean isPlaying = false;

            if(mOnWidgetPortalFragmentListener != null) {
                Log.d(TAG, "IsPlaying: " + mOnWidgetPortalFragmentListener.onWidgetPortalFragmentIsPlaying());
                isPlaying = mOnWidgetPortalFragmentListener.onWidgetPortalFragmentIsPlaying();
            }

            return isPlaying;
        }

        @JavascriptInterface
        public void showNavigationMenu() {
            Log.d(TAG, "showNavigationMenu");

            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(mOnWidgetPortalFragmentListener != null) {
                            mOnWidgetPortalFragmentListener.onWidgetPortalFragmentShowNavigationMenu();
                        }
                    }
                });
            }
        }

        @JavascriptInterface
        public void hideNavigationMenu() {
            Log.d(TAG, "hideNavigationMenu");

            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(mOnWidgetPortalFragmentListener != null) {
                            mOnWidgetPortalFragmentListener.onWidgetPortalFragmentHideNavigationMenu();
                        }
                    }
                });
            }
        }

        @JavascriptInterface
        public void sendMediaInfo(final String jsonData) {
            Log.d(TAG, "sendMediaInfo: " + jsonData);

            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(mOnWidgetPortalFragmentListener != null) {
                            mOnWidgetPortalFragmentListener.onWidgetPortalFragmentSendMediaInfo(jsonData);
                        }
                    }
                });
            }
        }

        @JavascriptInterface
        public void setValue(final String key, final String value) {
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(mOnWidgetPortalFragmentListener != null) {
                            mOnWidgetPortalFragmentListener.onWidgetPortalFragmentSetValue(key, value);
                        }
                    }
                });
            }
        }

        @JavascriptInterface
        public String getValue(final String key) {
            // The empty string in this variable is also passed to the listener as the value to use
            // when the key is missing, and the result goes to the page unchanged.
            String value = "";

            if(mOnWidgetPortalFragmentListener != null) {
                value = mOnWidgetPortalFragmentListener.onWidgetPortalFragmentGetValue(key, value);
            }

            return value;
        }

        @JavascriptInterface
        public void setOrientation(final String jsonData, final boolean enableForcedOrientation) {
            if(mOnWidgetPortalFragmentListener != null) {
                mOnWidgetPortalFragmentListener.onWidgetPortalFragmentSetOrientation(jsonData, enableForcedOrientation);
            }
        }

        @JavascriptInterface
        public void loadExternalUri(final String uri, final String packageName, final String extraJson) {
            if(mOnWidgetPortalFragmentListener != null) {
                mOnWidgetPortalFragmentListener.onWidgetPortalFragmentLoadExternalUri(uri,packageName,extraJson);
            }
        }

        @JavascriptInterface
        public boolean setCloseCaption(final String language) {
            Log.d(TAG, "setCloseCaption " + language);

            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(mOnWidgetPortalFragmentListener != null) {
                            mOnWidgetPortalFragmentListener.onWidgetPortalFragmentSetClosedCaption(language);
                        }
                    }
                });
            }

            return true;
        }

        @JavascriptInterface
        public boolean setSubtitleLanguage(final String langIso1, final String langIso2) {
            Log.d(TAG, "setSubtitleLanguage: " + langIso1 + ", " + langIso2);

            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(mOnWidgetPortalFragmentListener != null) {
                            mOnWidgetPortalFragmentListener.onWidgetPortalFragmentSetSubtitleLanguage(langIso1, langIso2);
                        }
                    }
                });
            }

            return true;
        }

        @JavascriptInterface
        public boolean setSubtitleLanguage(final String language) {
            Log.d(TAG, "setSubtitleLanguage: " + language);

            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(mOnWidgetPortalFragmentListener != null) {
                            mOnWidgetPortalFragmentListener.onWidgetPortalFragmentSetSubtitleLanguage(language, "");
                        }
                    }
                });
            }
            return true;
        }

        @JavascriptInterface
        public boolean enableSubtitles() {
            Log.d(TAG, "enableSubtitles");

            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(mOnWidgetPortalFragmentListener != null) {
                            mOnWidgetPortalFragmentListener.onWidgetPortalFragmentSubtitleEnable(true);
                        }
                    }
                });
            }
            return true;
        }

        @JavascriptInterface
        public boolean disableSubtitles() {
            Log.d(TAG, "disableSubtitles");

            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(mOnWidgetPortalFragmentListener != null) {
                            mOnWidgetPortalFragmentListener.onWidgetPortalFragmentSubtitleEnable(false);
                        }
                    }
                });
            }
            return true;
        }

        @JavascriptInterface
        public void getAvailableSubtitles(final String id, final String callbackData) {
            if (mOnWidgetPortalFragmentListener != null && getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mOnWidgetPortalFragmentListener != null) {
                            List<FoMediaPlayerSubtitle> subtitles = mOnWidgetPortalFragmentListener.onWidgetPortalFragmentGetSubtitles();

                            // The @Expose filter matches onSubtitlesUpdatedEvent, so polled and
                            // pushed subtitle lists have the same shape.
                            Gson g = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
                            String jsonString = g.toJson(subtitles);

                            responseAsync(id, true, jsonString);
                        }
                    }
                });

            } else {
                responseAsync(id, false, "{}");
            }
        }

        @JavascriptInterface
        public void getAvailableAudioTracks(final String id, final String callbackData) {
            if(mOnWidgetPortalFragmentListener != null && getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mOnWidgetPortalFragmentListener != null) {
                            List<FoMediaPlayerAudioTrack> tracks = mOnWidgetPortalFragmentListener.onWidgetPortalFragmentGetAudioTracks();

                            Gson g = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
                            String jsonString = g.toJson(tracks);

                            responseAsync(id, true, jsonString);
                        }
                    }
                });

            } else {
                responseAsync(id, false, "{}");
            }
        }

        @JavascriptInterface
        public void setExternalSubtitlePath(final String id, final String callbackData) {
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject jsonObject = new JSONObject(callbackData);
                            String path = "";

                            if(jsonObject.has("path")) {
                                path = jsonObject.getString("path");
                            }

                            if (mOnWidgetPortalFragmentListener != null) {
                                mOnWidgetPortalFragmentListener.onWidgetPortalFragmentSetExternalSubtitlePath(path);
                            }
                            responseAsync(id, true, "{}");
                        } catch (JSONException e) {
                            Log.e(TAG, "JSONException with id: " + id + " data: " + callbackData, e);
                            responseAsync(id, false, "{}");
                        }
                    }
                });
            } else {
                responseAsync(id, false, "{}");
            }
        }

        @JavascriptInterface
        public boolean setAudioLanguage(final String langIso1, final String langIso2) {
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(mOnWidgetPortalFragmentListener != null) {
                            mOnWidgetPortalFragmentListener.onWidgetPortalFragmentSetAudioLanguage(langIso1, langIso2);
                        }
                    }
                });
            }
            return true;
        }

        @JavascriptInterface
        public boolean isAudioTracksSupported() {
            boolean isAudioTracksSupported = false;

            if(mOnWidgetPortalFragmentListener != null) {
                isAudioTracksSupported = mOnWidgetPortalFragmentListener.onWidgetPortalFragmentAudioTracksSupported();
            }

            return isAudioTracksSupported;
        }

        @JavascriptInterface
        public boolean isSubtitlesSupported() {
            boolean isSubtitlesSupported = false;

            if(mOnWidgetPortalFragmentListener != null) {
                isSubtitlesSupported = mOnWidgetPortalFragmentListener.onWidgetPortalFragmentSubtitlesSupported();
            }

            return isSubtitlesSupported;
        }

        @JavascriptInterface
        public String getName() {
            String name = "";

            if(mOnWidgetPortalFragmentListener != null) {
                name = mOnWidgetPortalFragmentListener.onWidgetPortalFragmentGetName();
            } else {
                name = Build.MODEL;
            }

            return name;
        }

        @JavascriptInterface
        public boolean openDebugSettings() {
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(mOnWidgetPortalFragmentListener != null) {
                            mOnWidgetPortalFragmentListener.onWidgetPortalFragmentOpenDebugSettings();
                        }
                    }
                });

            }

            return true;
        }

        // Download Manager methods
        @JavascriptInterface
        public void getConnectionState(String id, String data) {
            if (mOnWidgetPortalFragmentListener != null) {
                final String state = mOnWidgetPortalFragmentListener.onWidgetPortalIsOnline() ? "UP" : "DOWN";
                final String type = mOnWidgetPortalFragmentListener.onWidgetPortalGetConnectionType().name();

                String formattedStr = "{state: \"" + state + "\", type: \"" + type + "\"}";
                responseAsync(id, true, formattedStr);
            }
        }

        @JavascriptInterface
        public void listDownloads(String id, String data) {
            if (mOnWidgetPortalFragmentListener != null) {
                List<Download> downloads = mOnWidgetPortalFragmentListener.onWidgetPortalListDownloads();
                DownloadTransformer downloadTransformer = new DownloadTransformer();

                JSONArray jsonArray = new JSONArray();

                for (Download download : downloads) {
                    jsonArray.put(downloadTransformer.downloadToJsonObject(download));
                }

                String jsonString = jsonArray.toString();

                responseAsync(id, true, jsonString);
            }
        }

        @JavascriptInterface
        public void startDownload(String id, String data) {
            if (mOnWidgetPortalFragmentListener != null) {
                Download downloadMeta;
                Gson gson = new Gson();
                DownloadTransformer downloadTransformer = new DownloadTransformer();
                downloadMeta = downloadTransformer.jsonStringToDownload(data);

                if (downloadMeta != null) {
                    downloadMeta = mOnWidgetPortalFragmentListener.onWidgetPortalStartDownload(downloadMeta);
                    String downloadString = gson.toJson(downloadMeta);

                    responseAsync(id, true, downloadString);
                } else {
                    responseAsync(id, false, "{}");
                }
            }
        }

        @JavascriptInterface
        public void pauseDownload(String id, String data) {
            if (mOnWidgetPortalFragmentListener != null) {
                Log.d(TAG, "pauseDownload id: " + id + " data: " + data);
            }
        }

        @JavascriptInterface
        public void resumeDownload(String id, String data) {
            if (mOnWidgetPortalFragmentListener != null) {
                Log.d(TAG, "resumeDownload id: " + id + " data: " + data);
            }
        }

        @JavascriptInterface
        public void cancelDownload(String id, String data) {
            if (mOnWidgetPortalFragmentListener != null) {
                Download downloadMeta;
                DownloadTransformer downloadTransformer = new DownloadTransformer();
                downloadMeta = downloadTransformer.jsonStringToDownload(data);

                if (downloadMeta != null) {

                    mOnWidgetPortalFragmentListener.onWidgetPortalDeleteDownload(downloadMeta);

                    responseAsync(id, true, "{}");
                } else {
                    responseAsync(id, false, "{}");
                }
            }
        }

        /**
         * Deletes a download item.
         * NOTE! onWidgetPortalDeleteDownload is also called when downloads are 'cancelled'.
         */
        @JavascriptInterface
        public void deleteDownload(String id, String data) {
            // The reply is 1 if the data parses into a Download and -1 otherwise; nothing is sent
            // while detached.
            if (mOnWidgetPortalFragmentListener != null) {
                Download downloadMeta;
                DownloadTransformer downloadTransformer = new DownloadTransformer();
                downloadMeta = downloadTransformer.jsonStringToDownload(data);

                if (downloadMeta != null) {
                    mOnWidgetPortalFragmentListener.onWidgetPortalDeleteDownload(downloadMeta);

                    responseAsync(id, true, "{}");
                } else {
                    responseAsync(id, false, "{}");
                }
            }
        }

        @JavascriptInterface
        public void updateDownload(String id, String data) {
            if (mOnWidgetPortalFragmentListener != null) {
                Download downloadMeta;
                DownloadTransformer downloadTransformer = new DownloadTransformer();
                downloadMeta = downloadTransformer.jsonStringToDownload(data);

                if (downloadMeta != null) {
                    mOnWidgetPortalFragmentListener.onWidgetPortalUpdateDownload(downloadMeta);

                    responseAsync(id, true, data);
                } else {
                    responseAsync(id, false, "{}");
                }
            }
        }

        @JavascriptInterface
        public void loadOnlinePortal(final String id, final String data) {
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mOnWidgetPortalFragmentListener != null) {
                            mOnWidgetPortalFragmentListener.onWidgetPortalLoadOnlinePortal();

                            responseAsync(id, true, "{}");
                        }
                    }
                });
            }
        }

        @JavascriptInterface
        public void loadOfflinePortal(final String id, final String data) {
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mOnWidgetPortalFragmentListener != null) {
                            mOnWidgetPortalFragmentListener.onWidgetPortalLoadOfflinePortal();

                            responseAsync(id, true, "{}");
                        }
                    }
                });
            }
        }

        @JavascriptInterface
        public long getDownloadManagerVersion() {
            if (mOnWidgetPortalFragmentListener != null) {
                return mOnWidgetPortalFragmentListener.onWidgetPortalGetDownloadManagerVersion();
            } else {
                return -1;
            }
        }

        @JavascriptInterface
        public boolean isDownloadSupported() {
            return true;
        }

        // Casting methods
        @JavascriptInterface
        public void connectToCastingDevice(final String id, final String data) {
            Log.d(TAG, "ConnectToCastingDevice: " + data);

            if (mOnWidgetPortalFragmentListener != null && getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mOnWidgetPortalFragmentListener != null) {
                            boolean playOnConnect = false;
                            JSONObject request = null;
                            try {
                                request = new JSONObject(data);

                                if (request.has("playOnConnect")) {
                                    playOnConnect = request.getBoolean("playOnConnect");
                                } else {
                                    playOnConnect = true; /* as a fallback, we set this to true */
                                }

                                if (request.has("deviceId")) {
                                    String deviceId = request.getString("deviceId");
                                    mOnWidgetPortalFragmentListener.onWidgetPortalFragmentConnectToCastingDevice(deviceId, playOnConnect);

                                    responseAsync(id, true, "{}");
                                } else {
                                    responseAsync(id, false, "{}");
                                }
                            } catch (JSONException e) {
                                Log.e(TAG, "JSONException with id: " + id + " data: " + data, e);
                                responseAsync(id, false, "{}");
                            }
                        }
                    }
                });
            }
        }


        @JavascriptInterface
        public void disconnectFromCastingDevice(final String id, final String data) {
            Log.d(TAG, "Disconnect from casting device");

            if (mOnWidgetPortalFragmentListener != null && getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mOnWidgetPortalFragmentListener != null) {
                            mOnWidgetPortalFragmentListener
                                    .onWidgetPortalFragmentDisconnectFromCastingDevice();

                            responseAsync(id, true, "{}");
                        }
                    }
                });
            }
        }

        @JavascriptInterface
        public void getAvailableCastingDevices(final String id, final String data) {
            if (mOnWidgetPortalFragmentListener != null && getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mOnWidgetPortalFragmentListener != null) {
                            List<CastingDevice> devices = mOnWidgetPortalFragmentListener.onWidgetPortalFragmentGetAvailableCastingDevices();
                            String jsonString = new Gson().toJson(devices);

                            responseAsync(id, true, jsonString);
                        }
                    }
                });
            }
        }

        @JavascriptInterface
        public void getCastingState(final String id, final String data) {
            if (mOnWidgetPortalFragmentListener != null && getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mOnWidgetPortalFragmentListener != null) {
                            final CastingConnectionState castState = mOnWidgetPortalFragmentListener.onWidgetPortalFragmentGetCastingConnectionState();
                            final CastingDevice castDevice = mOnWidgetPortalFragmentListener.onWidgetPortalFragmentGetCastingDevice();
                            final CastingSession castSession = mOnWidgetPortalFragmentListener.onWidgetPortalFragmentGetCastingSession();

                            responseAsync(id, true, getCastStateChangedJsonString(castState, castDevice, castSession));
                        }
                    }
                });
            }
        }

        @JavascriptInterface
        public long getCastingManagerVersion() {
            if (mOnWidgetPortalFragmentListener != null) {
                return mOnWidgetPortalFragmentListener.onWidgetPortalGetCastingManagerVersion();
            } else {
                return -1;
            }
        }

        @JavascriptInterface
        public void setMetadata(final String id, final String metadataJson) {
            if (mOnWidgetPortalFragmentListener != null && getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mOnWidgetPortalFragmentListener != null) {
                            mOnWidgetPortalFragmentListener.onWidgetPortalSetMetadata(metadataJson);
                        }
                    }
                });
            }

            responseAsync(id, true, "{}");
        }

        // Notifications
        @JavascriptInterface
        public void scheduleNotification(final String id, final String notificationStr) {

            boolean scheduled = false;
            Notification notification = null;

            final Gson gson = new Gson();

            try {
                notification = gson.fromJson(notificationStr, Notification.class);
                scheduled = true;
            } catch (JsonSyntaxException e) {
                Log.e(TAG, "The notification json was syntactically incorrect (2): " + notificationStr, e);
            } catch (JsonParseException e) {
                Log.e(TAG, "The notification json was syntactically incorrect (3): " + notificationStr, e);
            }

            if (mOnWidgetPortalFragmentListener != null && notification != null) {
                mOnWidgetPortalFragmentListener.onWidgetPortalFragmentScheduleNotification(notification);
            }

            responseAsync(id, scheduled, "{}");
        }

        @JavascriptInterface
        public void cancelNotification(final String id, final String data) {
            boolean cancelled = false;

            if (mOnWidgetPortalFragmentListener != null) {
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(data);

                    if (jsonObject.has("id")) {
                        String notificationId = jsonObject.getString("id");

                        mOnWidgetPortalFragmentListener.onWidgetPortalFragmentCancelNotification(notificationId);

                        cancelled = true;
                    }
                } catch (JSONException e) {

                }
            }

            responseAsync(id, cancelled, "{}");
        }

        @JavascriptInterface
        public void listNotifications(final String id, final String notificationStr) {
            if (mOnWidgetPortalFragmentListener != null) {
                Gson g = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
                String jsonString = g.toJson(mOnWidgetPortalFragmentListener.onWidgetPortalFragmentListNotification());

                responseAsync(id, true, jsonString);
            } else {
                responseAsync(id, true, "[]");
            }
        }

        @JavascriptInterface
        public void hasNotification(final String id, final String data) {
            boolean hasNotification = false;

            if (mOnWidgetPortalFragmentListener != null) {

                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(data);

                    if (jsonObject.has("id")) {
                        String notificationId = jsonObject.getString("id");

                        hasNotification = mOnWidgetPortalFragmentListener.onWidgetPortalFragmentHasNotification(notificationId);
                    }
                } catch (JSONException e) {

                }
            }
            responseAsync(id, hasNotification, "{}");
        }

        @JavascriptInterface
        public boolean supportsNotifications() {
            boolean notificationsSupported = false;

            if (mOnWidgetPortalFragmentListener != null) {
                notificationsSupported = mOnWidgetPortalFragmentListener.onWidgetPortalFragmentSupportsNotifications();
            }

            return notificationsSupported;
        }

        @JavascriptInterface
        public void setDrmInfo(final String id, final String drmInfoJsonString) {
            Log.d(TAG, "Set DRM info: " + drmInfoJsonString);
            Gson gson = new Gson();
            Map map = gson.fromJson(drmInfoJsonString, new HashMap().getClass());

            if (mOnWidgetPortalFragmentListener != null) {
                mOnWidgetPortalFragmentListener.onWidgetPortalSetDrmInfo(map);
            }

            responseAsync(id, true, "{}");
        }

        @JavascriptInterface
        public void setNativeUILanguage(final String id, final String data) {
            Log.d(TAG, "Set native UI language: " + data);

            if (mOnWidgetPortalFragmentListener != null) {
                mOnWidgetPortalFragmentListener.onWidgetPortalFragmentSetNativeUILanguage(data);
            }

            responseAsync(id, true, "{}");
        }

        @JavascriptInterface
        public void setSystemProperties(String nativeProp) {
            if (mOnWidgetPortalFragmentListener != null) {
                mOnWidgetPortalFragmentListener.onWidgetPortalSetSystemProperties(nativeProp);
            }
        }

        @JavascriptInterface
        public void sendPlayerToFront() {
            if (getActivity() != null) {
                getActivity().runOnUiThread(() -> {
                    if (mOnWidgetPortalFragmentListener != null) {
                        mOnWidgetPortalFragmentListener.onWidgetPortalSetSendPlayerToFront();
                    }
                });
            }
        }

        @JavascriptInterface
        public void sendPlayerToBack() {
            if (getActivity() != null) {
                getActivity().runOnUiThread(() -> {
                    if (mOnWidgetPortalFragmentListener != null) {
                        mOnWidgetPortalFragmentListener.onWidgetPortalSetSendPlayerToBack();
                    }
                });
            }
        }

        @JavascriptInterface
        public void setAdConsentStatus(String consentStatus) {
            if (getActivity() != null) {
                getActivity().runOnUiThread(() -> {
                    if (mOnWidgetPortalFragmentListener != null) {
                        mOnWidgetPortalFragmentListener.onWidgetPortalFragmentAdConsent(consentStatus);
                    }
                });
            }
        }

        @JavascriptInterface
        public void showNativeLicenses() {
            if (mOnWidgetPortalFragmentListener != null) {
                mOnWidgetPortalFragmentListener.onWidgetPortalShowNativeLicenses();
            }
        }

        @JavascriptInterface
        public void canOpenExternalDeeplink(final String id, final String data) {
            try {
                JSONObject jsonObject = new JSONObject(data);

                if (jsonObject.has("url")) {
                    String url = jsonObject.getString("url");

                    boolean isValidUrl = URLUtil.isValidUrl(url) && Patterns.WEB_URL.matcher(url).matches();

                    responseAsync(id, isValidUrl, "{}");
                } else {
                    responseAsync(id, false, "{}");
                }
            } catch (JSONException e) {
                Log.e(TAG, "JSONException with id: " + id + " data: " + data, e);

                responseAsync(id, false, "{}");
            }
        }

        @JavascriptInterface
        public void openExternalDeeplink(final String id, final String data) {
            try {
                JSONObject jsonObject = new JSONObject(data);

                if (jsonObject.has("url")) {
                    Uri websiteUri = Uri.parse(jsonObject.getString("url"));
                    Intent websiteIntent = new Intent(Intent.ACTION_VIEW, websiteUri);

                    startActivity(websiteIntent);

                    responseAsync(id, true, "{}");
                } else {
                    responseAsync(id, false, "{}");
                }
            } catch (JSONException e) {
                Log.e(TAG, "JSONException with id: " + id + " data: " + data, e);

                responseAsync(id, false, "{}");
            } catch (ActivityNotFoundException e) {
                Log.e(TAG, "No activity for id: " + id + " data: " + data, e);

                responseAsync(id, false, "{}");
            }
        }
    }

    /**
     * Builds a fresh webview each time: it empties the container, destroys any previous webview,
     * configures settings, registers the bridge, starts loading and attaches the view.
     * onCreateView and loadUrl with backgroundFixHack call it, and it needs an attached activity.
     */
    private void initWebview() {
        mWidgetPortalRoot.removeAllViews();
        if (mWidgetPortalWebView != null) {
            mWidgetPortalWebView.destroy();
        }
        mWidgetPortalWebView = new FokusOnWebview(getActivity());
        mWidgetPortalWebView.setLayoutParams(new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Touches on the webview reach onTouch, which lets the host decide whether to consume
        // them.
        mWidgetPortalWebView.setOnTouchListener(this);

        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
            // Only images can be uploaded on KitKat
            mWidgetPortalWebView.setUploadableFileTypes("image/*");
        } else {
            mWidgetPortalWebView.setUploadableFileTypes("image/*|video/*");
        }

        // Allow webview to access resources from insecure origin, in other words content with http-protocol
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mWidgetPortalWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        // JavaScript must be enabled for both directions to work: the page calls the Android
        // bridge, and loadUrl injects javascript: URLs.
        mWidgetPortalWebView.getSettings().setJavaScriptEnabled(true);
        mWidgetPortalWebView.getSettings().setSupportZoom(false);
        mWidgetPortalWebView.getSettings().setLoadsImagesAutomatically(true);
        // The app's cache directory is used as the application cache path set a few lines below.
        String cacheDir = getActivity().getCacheDir().getAbsolutePath();
        mWidgetPortalWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        mWidgetPortalWebView.getSettings().setAllowFileAccess(true);
        mWidgetPortalWebView.getSettings().setAppCachePath(cacheDir);
        mWidgetPortalWebView.getSettings().setAppCacheEnabled(true);
        mWidgetPortalWebView.getSettings().setDomStorageEnabled(true);
        // Registered before loadUrl below, so the page can reach "Android" from its first scripts.
        mWidgetPortalWebView.addJavascriptInterface(new JavaScriptAPI(), "Android");

        // Loading starts before the view is added to the container; an empty URL leaves the new
        // webview blank.
        if (!mWidgetPortalUrl.equals("")) {
            Log.d(TAG, "Loading url 1: " + mWidgetPortalUrl);
            mWidgetPortalWebView.loadUrl(mWidgetPortalUrl);
        }

        // Transparent so anything placed behind the webview in the layout can show through
        // wherever the page paints no background.
        mWidgetPortalWebView.setBackgroundColor(Color.TRANSPARENT);

        mWidgetPortalRoot.addView(mWidgetPortalWebView);

        // Setting the callback reference on the webview, so it can report file chooser requests and errors.
        mWidgetPortalWebView.setOnFokusWebViewListener(this);
    }

    /**
     * Loads the original portal URL again rather than the current page. The bootstrapped flag is
     * reset so events wait for the portal to report in again, and subtitles are switched off. The
     * load is not posted, so this must be called on the UI thread.
     */
    public void reloadPortal() {
        mWidgetPortalBootstrapped = false;

        if (mWidgetPortalWebView != null) {
            mWidgetPortalWebView.loadUrl(mWidgetPortalUrl);

            if(mOnWidgetPortalFragmentListener != null) {
                mOnWidgetPortalFragmentListener.onWidgetPortalFragmentSubtitleEnable(false);
            }
        }
    }

    /**
     * Reloads whatever page is current and leaves the bootstrapped flag and subtitle state
     * unchanged.
     */
    public void reload() {
        if (mWidgetPortalWebView != null) {
            mWidgetPortalWebView.reload();
        }
    }

    /**
     * The callback mode is updated before the posted load, so the new page's getBuildVersion or
     * onPortalLoaded follows the new mode. The bootstrapped flag is not reset here, unlike
     * reloadPortal.
     */
    public void loadUrl(final String url, boolean isPortalLoadedCallbackAvailable, boolean backgroundFixHack) {
        if(backgroundFixHack) {
            // Re-create the webview before loading
            initWebview();
        }

        mIsPortalLoadedCallbackAvailable = isPortalLoadedCallbackAvailable;

        if (mWidgetPortalWebView != null) {
            // Posting to the webview's own queue makes the method usable from any thread, and
            // queued loads run in the order they were posted.
            mWidgetPortalWebView.post(new Runnable() {
                @Override
                public void run() {
                    if (mWidgetPortalWebView != null) {
                        Log.d(TAG, "Loading url 2: " + url);
                        mWidgetPortalWebView.loadUrl(url);
                    }
                }
            });
        }
    }

    /**
     * Every script injection in this class goes through this method. Because each load is posted,
     * responses and events reach the page in the order they were issued, even when issued from the
     * bridge thread.
     */
    public void loadUrl(final String url) {
        if (mWidgetPortalWebView != null) {
            mWidgetPortalWebView.post(new Runnable() {
                @Override
                public void run() {
                    if (mWidgetPortalWebView != null) {
                        Log.d(TAG, "Loading url 3: " + url);
                        mWidgetPortalWebView.loadUrl(url);
                    }
                }
            });
        }
    }

    /**
     * WebView timer pausing applies to all webviews in the process, not just this one.
     */
    public void pauseWebviewTimers() {
        if (mWidgetPortalWebView != null) {
            mWidgetPortalWebView.pauseTimers();
        }
    }

    /**
     * Undoes pauseWebviewTimers, again for every webview in the process.
     */
    public void resumeWebviewTimers() {
        if (mWidgetPortalWebView != null) {
            Log.d(TAG, "Resume js timers");
            mWidgetPortalWebView.resumeTimers();
        }
    }

    /**
     * The cast truncates toward zero: with density 2.625, 100 becomes 262, and with density 1.5,
     * -3 becomes -4.
     */
    private int convertWithScale(int javascriptPixels, Context context) {
        return (int)(javascriptPixels * context.getResources().getDisplayMetrics().density);
    }

    public void backPressed() {
        // Let the portal handle the back event if it supports it, otherwise finish.
        if (mWidgetPortalBootstrapped && mWidgetPortalProperties.isNativeBackEventSupport()) {
            // The script checks that fokusEnv and its widgetManager exist. If not, it only writes
            // to the page console, and the activity is neither finished nor notified.
            loadUrl("javascript:if(typeof fokusEnv!=='undefined'&&fokusEnv.widgetManager){fokusEnv.widgetManager.fireBackEvent();}else{console.log('From Android native code: fokusEnv or widgetmanager not initialized!')}");
        }
        else {
            // Reached before bootstrapping or when the portal declines native back handling; the
            // host then finishes the activity.
            if(mOnWidgetPortalFragmentListener != null) {
                mOnWidgetPortalFragmentListener.onWidgetPortalFragmentFinishActivity();
            }
        }
    }

    /**
     * Dropped until the portal is bootstrapped. The error text goes through String.valueOf and
     * JSONObject.quote, so null becomes the string "null". For example, state 3, buffered 500,
     * position 1200 and a null error give nativeTablet.onStateChanged(3,500,1200,"null").
     */
    public void onStateChanged(int state, long buffered, long currentPosition, String internalErrorDescription) {
        if (mWidgetPortalBootstrapped) {
            Log.d(TAG, "onStateChanged: " + state);
            String jsCommand = "javascript:if(typeof nativeTablet !== \"undefined\"){" +
                    "nativeTablet.onStateChanged(" + state + "," + buffered + "," + currentPosition + "," + JSONObject.quote(String.valueOf(internalErrorDescription)) + ");" +
                    "}";
            loadUrl(jsCommand);
        }
    }

    /**
     * jsData is placed inside square brackets, so it must be a JavaScript expression, and an empty
     * string gives an empty argument array. For example, name "x", data "{}", duration 1 and
     * object "device" call fokusEnv.device.fireEvent("x", [{}], 1). This method does not check the
     * bootstrapped flag.
     */
    public void fireJsEvent(String name, String jsData, int duration, String objectName) {
        String jsCommand = "javascript:if(typeof fokusEnv!=='undefined'&&fokusEnv." + objectName + "&&fokusEnv." + objectName + ".fireEvent){" +
                "fokusEnv." + objectName + ".fireEvent(\""+ name +"\", [" + jsData + "], " + duration + ");" +
                "}";

        loadUrl(jsCommand);
    }

    /**
     * Same pattern as fireJsEvent, but it targets the nativeTablet object, and the guard makes the
     * call a no-op when nativeTablet or its fireEvent is missing.
     */
    public void fireJsEventOnNativeTablet(String name, String jsData, int duration) {
        String jsCommand = "javascript:if(typeof nativeTablet !== \"undefined\"&&nativeTablet.fireEvent){" +
                "nativeTablet.fireEvent(\"" + name + "\", [" + jsData + "], " + duration + ");" +
                "}";

        loadUrl(jsCommand);
    }

    /**
     * Maps result to 1 or -1 and inserts id and data into the script without quoting. For example,
     * id "17", false and "{}" run nativeTablet.responseAsync(17, -1, {}), so both id and data must
     * be valid JavaScript expressions.
     */
    public void responseAsync(String id, boolean result, String data) {
        String success = (result) ? "1" : "-1";
        loadUrl("javascript:if(typeof nativeTablet !== \"undefined\"&&nativeTablet.responseAsync){" +
                "nativeTablet.responseAsync("+ id +", " + success + ", " + data + ")}");
    }

    public void postRotationEvent(final int orientation) {

        // Only portrait maps to 1; every other orientation, including undefined, maps to 3.
        final int orientationWidgetPortal = (orientation == Configuration.ORIENTATION_PORTRAIT) ? 1 : 3; //WidgetPortal api states either 1 or 3

        // The no-argument Handler binds to the calling thread's Looper. After 100 ms the runnable
        // hands the script to loadUrl, which posts it to the webview.
        Handler h = new Handler();
        h.postDelayed(new Runnable() {
            @Override
            public void run() {
                String jsCommand = "javascript:if(typeof nativeTablet !== \"undefined\"){" +
                        "nativeTablet.onOrientationChanged('" + orientationWidgetPortal + "');" +
                        "}";
                loadUrl(jsCommand);
            }
        }, 100);
    }

    /**
     * Sent only after bootstrapping. For example, false with a type named MOBILE fires
     * onConnectionStateChanged on fokusEnv.device with {"state": "DOWN", "type": "MOBILE"}. The
     * type must not be null because its name() is read.
     */
    public void onNetworkChangedEvent(boolean internetUp, ConnectionType type) {
        if (mWidgetPortalBootstrapped) {
            Log.d(TAG, "onNetworkChangedEvent: " + internetUp + " " + type);

            String state = internetUp ? "UP" : "DOWN";
            String typeName = type.name();

            fireJsEvent("onConnectionStateChanged", "{\"state\": \"" + state + "\", \"type\": \"" + typeName + "\"}", 1, "device");
        }
    }

    public void onSubtitlesUpdatedEvent(List<FoMediaPlayerSubtitle> availableSubtitles) {
        if (mWidgetPortalBootstrapped) {
            Gson g = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
            String jsonString = g.toJson(availableSubtitles);
            fireJsEventOnNativeTablet("onSubtitlesUpdated", jsonString, 200);
        }
    }

    /**
     * Fired whether or not the portal is bootstrapped; the script guard makes it a no-op if
     * fokusEnv.device is not ready.
     */
    public void onCastStateChanged(final CastingConnectionState connectionState, CastingDevice castingDevice, CastingSession castingSession) {
        String jsonString = getCastStateChangedJsonString(connectionState, castingDevice, castingSession);

        fireJsEvent("onNativeCastSenderStateChanged", jsonString , 1, "device");
    }

    /**
     * A null state becomes NO_DEVICES_AVAILABLE, and a null device or session becomes the JSON
     * string "". With all three null the result is {"connectionState":"NO_DEVICES_AVAILABLE",
     * "castDevice": "", "castSession": ""}. Only playState and metadata are copied into the
     * session object.
     */
    private String getCastStateChangedJsonString(CastingConnectionState connectionState, CastingDevice castingDevice, CastingSession castingSession) {

        String castingConnectionStateString = CastingConnectionState.NO_DEVICES_AVAILABLE.name();

        if (connectionState != null) {
            castingConnectionStateString = connectionState.name();
        }


        String deviceJson = "\"\"";

        if (castingDevice != null) {
            Gson gson = new Gson();
            deviceJson = gson.toJson(castingDevice);
        }

        String sessionJson = "\"\"";

        if (castingSession != null) {
            JSONObject session = new JSONObject();

            try {
                // A JSONException from put is swallowed, and the object keeps whatever fields were
                // added before it.
                session.put("playState", castingSession.getPlayState());
                session.put("metadata", castingSession.getMetadata());
            } catch (JSONException e) {

            }

            sessionJson = session.toString();
        }

        return "{" +
                "\"connectionState\":\"" + castingConnectionStateString + "\", " +
                "\"castDevice\": " + deviceJson + ", " +
                "\"castSession\": " + sessionJson +
                "}";
    }

    /**
     * Empty data makes fireJsEvent pass an empty argument array, so the page only receives the
     * event name.
     */
    public void onMetaDataRequested() {
        fireJsEvent("onNativeCastSenderMetadataRequest", "", 1, "device");
    }

    public void onCastDeviceListChanged(List<CastingDevice> castingDevices) {
        // Devices are serialized with plain Gson, the same format as getAvailableCastingDevices
        // replies.
        String jsonString = new Gson().toJson(castingDevices);

        fireJsEvent("onNativeCastReceiverDeviceListChanged", jsonString , 1, "device");
    }

    @Override
    public void fokusOnWebViewOpenFileChooser(final int fileChooserRequestCode, final Intent fileChooserIntent) {
        Log.d(TAG, "onFokusOnWebViewFileChooser");

        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(mOnWidgetPortalFragmentListener != null) {
                        startActivityForResult(Intent.createChooser(fileChooserIntent, getString(R.string.webview_filechooser)), fileChooserRequestCode);
                    }
                }
            });
        }
    }

    @Override
    public void fokusOnWebViewOnReceivedError(final int errorCode, final String failingUrl) {

        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(mOnWidgetPortalFragmentListener != null) {
                        mOnWidgetPortalFragmentListener.onWidgetPortalFragmentError(errorCode, failingUrl);
                    }
                }
            });
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        if(mOnWidgetPortalFragmentListener != null) {
            return mOnWidgetPortalFragmentListener.onWidgetPortalFragmentOnTouch(v, event);
        }

        return false;
    }
}
