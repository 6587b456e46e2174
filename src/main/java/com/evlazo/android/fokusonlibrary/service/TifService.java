/*
 * Collects TV channels from the Android TV Input Framework. For each input that TvInputManager
 * lists, it queries the TV provider's channels for that input and maps each row to a TifChannel.
 * Columns are read by position in PROJECTION, and display numbers are rewritten so that their
 * first separator becomes '-'.
 */
package com.evlazo.android.fokusonlibrary.service;

import android.content.Context;
import android.database.Cursor;
import android.media.tv.TvInputInfo;
import android.media.tv.TvInputManager;
import android.text.TextUtils;
import android.util.Log;

import androidx.tvprovider.media.tv.TvContractCompat;

import com.evlazo.android.fokusonlibrary.model.TifChannel;

import java.util.ArrayList;
import java.util.List;

/******************************************************************************************
 *
 * TifService
 *              Used for handling TIF channels
 *
 *
 */
public class TifService 
{
    private static final String TAG = TifService.class.getSimpleName();

    private Context mContext;
    private TvInputManager mTvInputManager;

    private static final char CHANNEL_NUMBER_DELIMITER = '-';

    /**
     * cursorToTifChannel reads columns by index, so the order of these names must match the
     * indices it uses; reordering or inserting entries shifts values into the wrong fields.
     */
    public static final String[] PROJECTION =
    {
        "_id",
        "package_name",
        "input_id",
        "type",
        "display_number",
        "display_name",
        "description",
        "video_format",
        "browsable",
        "searchable",
        "locked",
        "app_link_text",
        "app_link_color",
        "app_link_icon_uri",
        "app_link_poster_art_uri",
        "app_link_intent_uri",
        "internal_provider_flag2"
    };

    public TifService(Context context)
    {
        mContext = context;
        // Fetched once here and reused by every getTifChannels call.
        mTvInputManager = (TvInputManager) mContext.getSystemService(Context.TV_INPUT_SERVICE);
    }

    /**
     * Concatenates the channels of each input in the order the manager lists the inputs; with no
     * inputs the list is empty.
     */
    public List<TifChannel> getTifChannels() {
        List<TvInputInfo> inputList = mTvInputManager.getTvInputList();
        List<TifChannel> allList = new ArrayList<>();
        for (TvInputInfo input : inputList) {
            allList.addAll(getChannelsForInput(input.getId()));
        }
        return allList;
    }

    /**
     * Reads every channel row for one input through the TvContractCompat channel URI and closes
     * the cursor after reading.
     */
    private ArrayList<TifChannel> getChannelsForInput(String inputId) {
        final Cursor cursor = mContext.getContentResolver().query(
                TvContractCompat.buildChannelsUriForInput(inputId),
                PROJECTION,
                null,
                null,
                null,
                null);

        ArrayList<TifChannel> list = new ArrayList<>();

        Log.e(TAG, "MVA Cursor size: " + cursor.getCount());

        while (cursor.moveToNext()) {
            list.add(cursorToTifChannel(cursor));
        }

        cursor.close();

        return list;
    }

    /**
     * Package names, input ids and types repeat across many channels; interning makes equal
     * strings share one instance. A null value passes through unchanged.
     */
    private static String intern(String value) {
        return (value == null) ? null : value.intern();
    }

    private TifChannel cursorToTifChannel(Cursor cursor) {
        long id = cursor.getLong(0);

        TifChannel tifChannel = new TifChannel();
        tifChannel.setId(id);
        tifChannel.setPackageName(intern(cursor.getString(1)));
        tifChannel.setInputId(intern(cursor.getString(2)));
        tifChannel.setType(intern(cursor.getString(3)));
        tifChannel.setDisplayNumber(normalizeDisplayNumber(cursor.getString(4)));
        tifChannel.setDisplayName(cursor.getString(5));
        tifChannel.setDescription(cursor.getString(6));
        tifChannel.setVideoFormat(cursor.getString(7));
        // The provider stores these flags as integers; only 1 counts as true.
        tifChannel.setBrowsable(cursor.getInt(8) == 1);
        tifChannel.setSearchable(cursor.getInt(9) == 1);
        tifChannel.setLocked(cursor.getInt(10) == 1);
        tifChannel.setAppLinkText(cursor.getString(11));
        tifChannel.setAppLinkColor(cursor.getInt(12));
        tifChannel.setAppLinkIconUri(cursor.getString(13));
        tifChannel.setAppLinkPosterArtUri(cursor.getString(14));
        tifChannel.setAppLinkIntentUri(cursor.getString(15));

        Log.e(TAG, "MVA " + tifChannel.getDisplayName() + " " + tifChannel.getUri() + " " + tifChannel.getInputId());

        return tifChannel;
    }

    /**
     * Replaces only the first '.', whitespace or dash-punctuation character with '-'. "7.1"
     * becomes "7-1" and "10 2" becomes "10-2", while "5-1.2" stays the same because its first
     * separator is already a dash. Null or empty input is returned as is.
     */
    private static String normalizeDisplayNumber(String number) {
        if (!TextUtils.isEmpty(number)) {
            // Replaces the first separator ('.', whitespace or dash) with the channel number delimiter
            final int length = number.length();
            for (int i = 0; i < length; i++) {
                final char ch = number.charAt(i);
                if (ch == '.' || Character.isWhitespace(ch)
                        || Character.getType(ch) == Character.DASH_PUNCTUATION) {
                    StringBuilder builder = new StringBuilder(number);
                    builder.setCharAt(i, CHANNEL_NUMBER_DELIMITER);
                    number = builder.toString();
                    return number;
                }
            }
        }
        return number;
    }
}
