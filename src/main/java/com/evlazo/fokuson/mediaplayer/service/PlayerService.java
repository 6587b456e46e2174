package com.evlazo.fokuson.mediaplayer.service;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;

import com.evlazo.android.fokusonlibrary.util.Util;

/**
 * Device facts that the player needs: the screen size and the bitrate to start an HLS stream at.
 */
public class PlayerService {

    /**
     * {width, height} in pixels, or null when the activity is null.
     */
    public int[] getScreenSize(Activity activity) {
        return Util.getScreenSize(activity);
    }

    /**
     * The bitrate in kbps to start HLS playback at, chosen by the display's resolution: a screen
     * that shows 1080 lines starts with a higher profile than a small one.
     */
    public int computeHLSTypicalBitrate(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int lines = Math.min(metrics.widthPixels, metrics.heightPixels);
        if (lines >= 1080) {
            return 5000;
        } else if (lines >= 720) {
            return 2500;
        }
        return 1200;
    }
}
