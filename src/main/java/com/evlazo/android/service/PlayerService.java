/*
 * Builds the user-facing text for a media player error. The base text is a localised string picked
 * by the FoMediaPlayerError value. For each listed value, the error's string form and the internal
 * description are appended in parentheses after a blank line.
 */
package com.evlazo.android.service;

import android.content.Context;

import com.evlazo.android.R;
import com.evlazo.fokuson.mediaplayer.FoMediaPlayerError;

public class PlayerService {
    public String getPlayerErrorDescription(Context context, FoMediaPlayerError foMediaPlayerError, String internalErrorDescription) {
        // Starts as the plain unknown-error text, which is returned unchanged, without any
        // details, for an error value not listed in the switch.
        String errorDescription = context.getString(R.string.mediaplayer_unknown_error);
        switch (foMediaPlayerError) {
            case STREAMING_FORMAT_ERROR:
                // For example, STREAMING_FORMAT_ERROR with "bad manifest" yields the localised
                // text, then "\n\n(", then the enum's string form, then ":  bad manifest)"; note
                // the two spaces after the colon.
                errorDescription = context.getString(R.string.mediaplayer_streamingformat_error)
                        + "\n\n(" + foMediaPlayerError + ":  " + internalErrorDescription + ")";
                break;
            case INITIALIZING_FAILED:
                errorDescription = context.getString(R.string.mediaplayer_initializing_failed)
                        + "\n\n(" + foMediaPlayerError + ":  " + internalErrorDescription + ")";
                break;
            case INTERNAL:
                errorDescription = context.getString(R.string.mediaplayer_internal_error)
                        + "\n\n(" + foMediaPlayerError + ":  " + internalErrorDescription + ")";
                break;
            case IO_EXCEPTION:
                errorDescription = context.getString(R.string.mediaplayer_io_exception)
                        + "\n\n(" + foMediaPlayerError + ":  " + internalErrorDescription + ")";
                break;
            case MISSING_PLAYER_SUPPORT:
                errorDescription = context.getString(R.string.mediaplayer_missing_player_support)
                        + "\n\n(" + foMediaPlayerError + ":  " + internalErrorDescription + ")";
                break;
            case UNKNOWN:
                // Unlike the fallback, an explicit UNKNOWN still gets the bracketed details
                // appended.
                errorDescription = context.getString(R.string.mediaplayer_unknown_error)
                        + "\n\n(" + foMediaPlayerError + ":  " + internalErrorDescription + ")";
                break;
            case ENCRYPTION_ERROR:
                errorDescription = context.getString(R.string.mediaplayer_encryption_error)
                        + "\n\n(" + foMediaPlayerError + ":  " + internalErrorDescription + ")";
                break;
            case ENCRYPTION_ERROR_IO_EXCEPTION:
                errorDescription = context.getString(R.string.mediaplayer_encryption_io_error)
                        + "\n\n(" + foMediaPlayerError + ":  " + internalErrorDescription + ")";
                break;
            case TIMEOUT_EXCEPTION:
                errorDescription = context.getString(R.string.mediaplayer_timeout_exception)
                        + "\n\n(" + foMediaPlayerError + ":  " + internalErrorDescription + ")";
                break;
        }
        return errorDescription;
    }
}
