/*
 * A WebView that installs its own page and chrome clients when constructed, passes main-frame load
 * errors to an optional listener, and lets the page pick files through the host. When the page
 * asks for a file, the chrome client calls openFileInput, which stores the pending callback
 * (single Uri or Uri array) and hands a content-picker intent with a fixed request code to the
 * listener. The host must start that intent and return the outcome through onActivityResult, which
 * delivers the chosen Uri, or null on cancel, and clears the stored callback. Without a listener
 * no picker opens, and the callback stays pending until the next request releases it.
 */
package com.evlazo.fokuson.widgetportal.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.webkit.ConsoleMessage;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.evlazo.android.fokusonlibrary.util.Util;

import java.io.IOException;
import java.io.InputStream;

public class FokusOnWebview extends WebView {

    private static final String TAG = FokusOnWebview.class.getSimpleName();

    /**
     * Used only to reach the content resolver and to save the rescaled picture in
     * onActivityResult.
     */
    private Context mContext;
    /**
     * May be null; every use checks it first, so events with no listener set are dropped.
     */
    private OnFokusOnWebViewListener mListener;
    /**
     * Pending single-Uri upload callback, filled by the file-chooser overloads that take a
     * ValueCallback of Uri.
     */
    protected ValueCallback<Uri> mFileUploadCallbackFirst;
    /**
     * Pending array upload callback, filled by onShowFileChooser; only one of the two is set by
     * each chrome-client request.
     */
    protected ValueCallback<Uri[]> mFileUploadCallbackSecond;
    /**
     * MIME type for the picker intent; the default accepts every type, and setUploadableFileTypes
     * changes it for later requests only.
     */
    protected String mUploadableFileTypes = "*/*";
    /**
     * Sent with the picker intent and checked in onActivityResult, so results carrying any other
     * request code are ignored.
     */
    private int mRequestCodeFilePicker = 623945;

    public FokusOnWebview(final Context context) {
        super(context);
        init(context);
    }

    public FokusOnWebview(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public FokusOnWebview(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public void setOnFokusWebViewListener(final OnFokusOnWebViewListener listener) {
        this.mListener = listener;
    }

    public void removeOnFokusWebViewListener() {
        this.mListener = null;
    }

    /**
     * Every constructor calls this, so each instance routes errors and file requests through the
     * inner clients below.
     */
    protected void init(final Context context) {
        this.mContext = context;

        super.setWebViewClient(new WidgetPortalWebViewClient());
        super.setWebChromeClient(new WidgetPortalChromeClient());
    }

    public void setUploadableFileTypes(final String mimeType) {
        this.mUploadableFileTypes = mimeType;
    }

    /**
     * Any callback still pending is first given null, so an earlier page request is released
     * before it is replaced.
     */
    protected void openFileInput(final ValueCallback<Uri> fileUploadCallbackFirst, final ValueCallback<Uri[]> fileUploadCallbackSecond) {
        if (this.mFileUploadCallbackFirst != null) {
            this.mFileUploadCallbackFirst.onReceiveValue(null);
        }
        this.mFileUploadCallbackFirst = fileUploadCallbackFirst;

        if (this.mFileUploadCallbackSecond != null) {
            this.mFileUploadCallbackSecond.onReceiveValue(null);
        }
        this.mFileUploadCallbackSecond = fileUploadCallbackSecond;

        final Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType(this.mUploadableFileTypes);

        // The intent is only handed over; starting it and returning the result is left to the
        // listener.
        if (this.mListener != null) {
            this.mListener.fokusOnWebViewOpenFileChooser(this.mRequestCodeFilePicker, intent);
        }
    }

    /**
     * With RESULT_OK and a null intent nothing is delivered, and the stored callbacks remain until
     * the next openFileInput releases them.
     */
    public void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
        if (requestCode == this.mRequestCodeFilePicker) {
            if (resultCode == Activity.RESULT_OK) {
                if (intent != null) {
                    if (this.mFileUploadCallbackFirst != null) {
                        // Only KitKat takes the rescale path; other versions receive the picked
                        // content Uri unchanged.
                        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) { // On KitKat the picture is rescaled and saved to hand over a file based URI
                            // Since our capture/upload controller uses a filesystem URI/intent we need to rescale and make a file based URI out of our picture...
                            Uri uri = intent.getData();
                            Bitmap customBitmap = null;
                            try {
                                // Get the picture dimensions
                                BitmapFactory.Options options = new BitmapFactory.Options();
                                // First pass reads only the image size, without decoding pixels,
                                // to choose the sample size.
                                options.inJustDecodeBounds = true;
                                try (InputStream in = this.mContext.getContentResolver().openInputStream(uri)) {
                                    BitmapFactory.decodeStream(in, null, options);
                                }
                                // Calculate the inSampleSize to scale the picture within a max dimension of 500
                                int sampleSize = 1;
                                int width = options.outWidth;
                                int height = options.outHeight;
                                // Halves while both halved sides stay at least 500. Example:
                                // 3000x2000 becomes 1500x1000 (sample 2), then 750x500 (sample 4),
                                // and stops because 375 is below 500, so sampleSize is 4. Any side
                                // under 1000 keeps sampleSize at 1.
                                while (width / 2 >= 500 && height / 2 >= 500) {
                                    width /= 2;
                                    height /= 2;
                                    sampleSize *= 2;
                                }
                                // Create a scaled bitmap
                                options = new BitmapFactory.Options();
                                options.inSampleSize = sampleSize;
                                try (InputStream in = this.mContext.getContentResolver().openInputStream(uri)) {
                                    customBitmap = BitmapFactory.decodeStream(in, null, options);
                                }
                                // Make the file based URI out of it
                                uri = (intent == null ? null : Util.savePicture(this.mContext, customBitmap, 500));
                                this.mFileUploadCallbackFirst.onReceiveValue(uri);
                                this.mFileUploadCallbackFirst = null;
                            } catch (IOException e) {
                                Log.e(TAG, "File not found exception", e);
                                if (this.mFileUploadCallbackFirst != null) {
                                    this.mFileUploadCallbackFirst.onReceiveValue(null);
                                    this.mFileUploadCallbackFirst = null;
                                }
                            }
                        } else {
                            this.mFileUploadCallbackFirst.onReceiveValue(intent.getData());
                            this.mFileUploadCallbackFirst = null;
                        }
                    } else if (this.mFileUploadCallbackSecond != null) {
                        Uri[] dataUris;
                        try {
                            // Uri.parse throws on a null data string, and any such failure hands
                            // the page null instead of an array.
                            dataUris = new Uri[]{Uri.parse(intent.getDataString())};
                        } catch (Exception e) {
                            dataUris = null;
                        }
                        this.mFileUploadCallbackSecond.onReceiveValue(dataUris);
                        this.mFileUploadCallbackSecond = null;
                    }
                }
            } else {
                // Cancelled or failed picks release whichever callback is pending with null, the
                // single-Uri form first.
                if (this.mFileUploadCallbackFirst != null) {
                    this.mFileUploadCallbackFirst.onReceiveValue(null);
                    this.mFileUploadCallbackFirst = null;
                } else if (this.mFileUploadCallbackSecond != null) {
                    this.mFileUploadCallbackSecond.onReceiveValue(null);
                    this.mFileUploadCallbackSecond = null;
                }
            }
        }
    }

    /**
     * Answers script alerts, console output and every file-chooser entry point for the page.
     */
    private class WidgetPortalChromeClient extends WebChromeClient {
        public WidgetPortalChromeClient() {
        }

        @Override
        public void onProgressChanged(final WebView view, final int newProgress) {
        }

        @Override
        public boolean onJsAlert(final WebView view, final String url, final String message, final JsResult result) {
            // Confirms at once so the script continues without a dialog; returning true marks the
            // alert handled.
            result.confirm();
            return true;
        }

        @Override
        public boolean onConsoleMessage(final ConsoleMessage cm) {
            // Console output goes to logcat; returning true suppresses the default console
            // handling.
            Log.d(TAG, "FoLog: onConsoleMessage " + cm.message() + " From line " + cm.lineNumber() + " of " + cm.sourceId() + ", sourceId: " + cm.sourceId());
            return true;
        }

        // For Android 2.2 (API level 8) -- Android 2.3 (API level 10)
        @SuppressWarnings("unused")
        public void openFileChooser(final ValueCallback<Uri> uploadMsg) {
            // The older overloads chain down to the three-argument form, passing null for the
            // missing arguments.
            Log.d(TAG, "openFileChooser (Android 2.2 (API level 8) -- Android 2.3 (API level 10))");
            this.openFileChooser(uploadMsg, null);
        }

        @SuppressWarnings("unused")
        public void openFileChooser(final ValueCallback<Uri> uploadMsg, final String acceptType) {
            Log.d(TAG, "openFileChooser wcc 2");
            this.openFileChooser(uploadMsg, acceptType, null);
        }

        // For Android 4.1 (API level 16) -- Android 4.3 (API level 18)
        @SuppressWarnings("unused")
        public void openFileChooser(final ValueCallback<Uri> uploadMsg, final String acceptType, final String capture) {
            Log.d(TAG, "openFileChooser (Android 4.1 (API level 16) -- Android 4.3 (API level 18))");
            // Accept type and capture are ignored; the picker uses mUploadableFileTypes instead.
            FokusOnWebview.this.openFileInput(uploadMsg, null);
        }

        // For Android 5.0 (API level 21) -- current
        @SuppressLint("NewApi")
        @Override
        public boolean onShowFileChooser(final WebView webView, final ValueCallback<Uri[]> filePathCallback, final FileChooserParams fileChooserParams) {
            Log.d(TAG, "openFileChooser (Android 5.0 (API level 21) -- current)");
            // The chooser parameters are ignored; returning true tells the WebView that
            // filePathCallback will be answered later.
            FokusOnWebview.this.openFileInput(null, filePathCallback);
            return true;
        }
    }

    /**
     * Page start and finish only call the base class; error reporting is the only added behaviour.
     */
    private class WidgetPortalWebViewClient extends WebViewClient {
        public WidgetPortalWebViewClient() {
        }

        @Override
        public void onPageStarted(final WebView view, final String url, final Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(final WebView view, final String url) {
            super.onPageFinished(view, url);
        }

        /**
         * Both error overloads end here. On API 23 and later the request-based overload also fires
         * for failing subresources; only the main page's errors are passed on.
         */
        @SuppressWarnings("deprecation")
        @SuppressLint({"NewApi"})
        @Override
        public void onReceivedError(final WebView view, final int errorCode, final String description, final String failingUrl) {
            // The listener gets the WebViewClient error code and the failing URL, and the
            // description is logged afterwards.
            super.onReceivedError(view, errorCode, description, failingUrl);
            if (FokusOnWebview.this.mListener != null) {
                FokusOnWebview.this.mListener.fokusOnWebViewOnReceivedError(errorCode, failingUrl);
            }
            Log.e(TAG, "Received error: " + description + ", failing url: " + failingUrl);
        }

        @SuppressLint({"NewApi"})
        @Override
        public void onReceivedError(final WebView view, final WebResourceRequest request, final WebResourceError error) {
            if (request.isForMainFrame()) {
                // Converts the request-based error into the integer-code form, so the listener
                // sees one shape from either overload.
                this.onReceivedError(view, error.getErrorCode(), error.getDescription().toString(), request.getUrl().toString());
            }
        }
    }

    /**
     * The host implements this: it starts the given intent for a result with the given request
     * code and forwards that result to onActivityResult.
     */
    public interface OnFokusOnWebViewListener {
        void fokusOnWebViewOpenFileChooser(int requestCode, Intent intent);

        void fokusOnWebViewOnReceivedError(int errorCode, String failingUrl);
    }
}
