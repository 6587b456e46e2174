package com.evlazo.android.fokusonlibrary.service;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.CursorLoader;
import android.database.Cursor;
import android.net.Uri;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.evlazo.android.fokusonlibrary.access.http.CustomErrorListener;
import com.evlazo.android.fokusonlibrary.access.http.GsonRequest;
import com.evlazo.android.fokusonlibrary.access.http.VolleyQueueSingleton;
import com.evlazo.android.fokusonlibrary.access.model.ContentProviderContractChannels;
import com.evlazo.android.fokusonlibrary.access.model.HttpChannelLockRequest;
import com.evlazo.android.fokusonlibrary.access.model.HttpChannelLockResponse;
import com.evlazo.android.fokusonlibrary.access.model.HttpChannelRequest;
import com.evlazo.android.fokusonlibrary.access.model.HttpChannelResponse;
import com.evlazo.android.fokusonlibrary.access.model.HttpPlaybackInfoChannelRequest;
import com.evlazo.android.fokusonlibrary.access.model.HttpPlaybackInfoChannelResponse;
import com.evlazo.android.fokusonlibrary.api.EpgController;
import com.evlazo.android.fokusonlibrary.model.Channel;
import com.evlazo.android.fokusonlibrary.model.Program;
import com.evlazo.android.fokusonlibrary.model.User;
import com.evlazo.android.fokusonlibrary.transformer.ChannelTransformer;
import com.evlazo.android.fokusonlibrary.transformer.ProgramTransformer;
import com.evlazo.android.fokusonlibrary.util.Util;
import com.evlazo.fokuson.mediaplayer.FoMediaPlayer;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Channel Related interactions with server and database are controlled here.
 * The transformation from the HttpChannel model to the Content Provider and internal channel model
 * is also managed here.
 *
 * Content Provider database interaction.
 */

public class ChannelService extends BaseService
{
    private static final String TAG = "ChannelService";

    /**
     * update channel data every 60 seconds
     */
    private static final long UPDATE_TIMESTAMP = 60 * 1000L;


    private Context mContext;
    private String mPortalUrl;
    private SettingService mSettingService;
    private ChannelTransformer mChannelTransformer;
    private ProgramService mProgramService;
    private UserService mUserService;

    /**
     * Constructor
     * @param context
     */
    public ChannelService(Context context)
    {
        // The portal URL and settings are read once here, so a later change to the portal URL is
        // not seen by an existing instance.
        mContext = context;
        mSettingService = new SettingService(context);
        mPortalUrl = mSettingService.getSetting().getPortalClientUrl();
        mChannelTransformer = new ChannelTransformer(mContext, mSettingService.getSetting());
        mProgramService = new ProgramService(context);
        mUserService = new UserService(context);
    }

    public Channel getFavoriteChannelByPosition(int position)
    {
        // Uses the same favorites filter and ordering as the favorites loader, so a position here
        // matches a row position in adapters built from that loader.
        Cursor channelCursor = getFavoriteChannelListCursor();
        // On an out-of-range position moveToPosition returns false and the cursor is left before
        // the first or after the last row.
        channelCursor.moveToPosition(position);
        Channel channel = mChannelTransformer.cursorToChannel(channelCursor);
        channelCursor.close();
        return channel;
    }

    /**
     * Scans the favorites in display order and returns the row index of the first entry whose
     * channel id matches.
     */
    public int getPositionByChannel(Channel channel)
    {
        Cursor channelCursor = getFavoriteChannelListCursor();

        while(channelCursor.moveToNext())
        {
            Channel cursorChannel = mChannelTransformer.cursorToChannel(channelCursor);
            if (cursorChannel.getChannelId() == channel.getChannelId())
            {
                int position = channelCursor.getPosition();
                channelCursor.close();
                return position;
            }
        }
        channelCursor.close();
        // Returns 0 when the channel is not in the favorites list, which is also the index of the
        // first favorite.
        return 0;
    }

    /**
     * Check if it time to retrieve new channel updates from epg server
     * @return true if it is time to make a new server sync
     */
    public boolean isTimeToUpdateChannels()
    {
        // Without an active user this never asks for a sync.
        User user = mUserService.getActiveUser();
        if (user != null)
            return (System.currentTimeMillis() > (user.getEpgUpdateTimestamp() + UPDATE_TIMESTAMP));
        return false;
    }

    /**
     * Retrieves the subscribed TV channels for the given player model.
     *
     *  /auth/rs/channels?type=TV&model={modelString}&subscribed=true
     *
     * @param successListener
     * @param errorListener
     */
    public void loadChannels(
            String foPlayerVersion,
            GsonRequest.SuccessListener<HttpChannelResponse[], HttpChannelRequest> successListener,
            Response.ErrorListener errorListener)
    {
        User activeUser = mUserService.getActiveUser();

        HttpChannelRequest httpChannelRequest = new HttpChannelRequest();
        // The map supplies query parameters, giving e.g.
        // /auth/rs/channels?model=X&subscribed=true&type=TV; map order is not fixed, so parameter
        // order may vary.
        httpChannelRequest.setUrl(mPortalUrl + "/auth/rs/channels");
        Map<String,String> query = new HashMap<>();
        query.put("model", foPlayerVersion);
        query.put("subscribed", "true");
        query.put("type", "TV");

        RequestQueue requestQueue = VolleyQueueSingleton.getInstance(mContext).getRequestQueue();
        // The active user is passed even when null; GsonRequest decides what that means for the
        // request.
        GsonRequest gsonRequest = new GsonRequest<>(Request.Method.GET, httpChannelRequest,
                HttpChannelResponse[].class, successListener, errorListener, query, activeUser);

        requestQueue.add(gsonRequest);
    }



    /**
     * Sets the EPG update timestamp on the active user to now, so isTimeToUpdateChannels() returns false
     * until the update interval has passed.
     *
     * This function is made synchronized, in order to guarantee it run entirely.
     */
    public synchronized void notifyChannelsUpdated()
    {
        // synchronized locks only this instance; other ChannelService instances, each with its own
        // UserService, are not excluded.
        User activeUser = mUserService.getActiveUser();
        if (activeUser != null)
        {
            activeUser.setEpgUpdateTimestamp(System.currentTimeMillis());
            mUserService.update(activeUser);
        }
    }

    /**
     * Requests the playback information for a channel.
     *
     * /auth/rs/channels/{channelId}/play
     *
     * @param channel
     * @param mediaPlayer
     * @param successListener
     * @param errorListener
     */
    public void getPlaybackInfo(Channel channel, FoMediaPlayer mediaPlayer, String uid,
            GsonRequest.SuccessListener<HttpPlaybackInfoChannelResponse, HttpPlaybackInfoChannelRequest> successListener,
            Response.ErrorListener errorListener)
    {
        // The channel id is formatted into the path with %s, e.g. channel 42 gives
        // /auth/rs/channels/42/play.
        String requestUrl = mPortalUrl + String.format("/auth/rs/channels/%s/play", channel.getChannelId());
        User activeUser = mUserService.getActiveUser();

        // request
        HttpPlaybackInfoChannelRequest httpPlaybackInfoChannelRequest = new HttpPlaybackInfoChannelRequest();
        httpPlaybackInfoChannelRequest.setUrl(requestUrl);

        RequestQueue requestQueue = VolleyQueueSingleton.getInstance(mContext).getRequestQueue();
        GsonRequest gsonRequest = new GsonRequest<>(
                Request.Method.GET, httpPlaybackInfoChannelRequest,
                HttpPlaybackInfoChannelResponse.class, successListener, errorListener, null, activeUser);

        // Add special headers
        gsonRequest.addHeader("X-Playback-Session-Id", uid);
        // The device model header comes from the player passed in, not from the model used in
        // loadChannels.
        gsonRequest.addHeader("X-Device-Model", mediaPlayer.getFoPlayerVersion());

        requestQueue.add(gsonRequest);
    }

    /**
     * Returns a Channel from channelId from the internal channels content provider.
     */
    public Channel getChannelFromChannelId(long channelId, int preferredLogoWidthIndp, int preferredLogoHeightIndp)
    {
        String selectionClause = "channel_id=?";
        // Selection arguments are strings, so the id is concatenated into one.
        String[] whereValues = { "" + channelId };

        ContentResolver contentResolver = mContext.getContentResolver();
        Cursor cursor = contentResolver.query(
                ContentProviderContractChannels.CONTENT_URI,
                ContentProviderContractChannels.PROJECTION,
                selectionClause,
                whereValues,
                null);

        // On an empty result moveToFirst returns false; the count check below then leaves the
        // result null.
        cursor.moveToFirst();

        Channel channel = null;
        if (cursor.getCount() > 0)
            channel = mChannelTransformer.cursorToChannel(cursor,
                    Util.convertWithScale(mContext, preferredLogoWidthIndp), Util.convertWithScale(mContext, preferredLogoHeightIndp));
        cursor.close();

        return channel;
    }

    /**
     * Same lookup as above, but lets the transformer pick logo sizes on its own; returns null when
     * no row has this channel id.
     */
    public Channel getChannelFromChannelId(long channelId)
    {
        String selectionClause = "channel_id=?";
        String[] whereValues = { "" + channelId };

        ContentResolver contentResolver = mContext.getContentResolver();
        Cursor cursor = contentResolver.query(
                ContentProviderContractChannels.CONTENT_URI,
                ContentProviderContractChannels.PROJECTION,
                selectionClause,
                whereValues,
                null);

        cursor.moveToFirst();

        Channel channel = null;
        if (cursor.getCount() > 0)
            channel = mChannelTransformer.cursorToChannel(cursor);
        cursor.close();

        return channel;
    }

    /**
     * Returns a Channel from Id. This Id is not the ChannelId, but the sqlite _ID in the content provider uri.
     * This is used by cursor adapters for fetching a specific row.
     */
    public Channel getChannel(long id)
    {
        // Addresses one row by its _ID in the URI, e.g. CONTENT_URI/7, rather than by channel_id.
        Uri channelUri =  ContentUris.withAppendedId(ContentProviderContractChannels.CONTENT_URI, id);
        ContentResolver contentResolver = mContext.getContentResolver();
        Cursor cursor = contentResolver.query(channelUri, ContentProviderContractChannels.PROJECTION, null, null, null);

        // pick the first result
        cursor.moveToFirst();

        Channel channel = mChannelTransformer.cursorToChannel(cursor);

        cursor.close();
        return channel;
    }

    /**
     * Returns a favorite Channel from Id. This Id is not the ChannelId, but the sqlite _ID in the content provider uri.
     * This is used by cursor adapters for fetching a specific row.
     */
    public Channel getFavoriteChannel(long id)
    {
        String visibleFavorite = "visible_favorite";

        String selectionClause = visibleFavorite + "=?";
        String[] whereValues = { "" + 1 };

        // The favorite filter is sent together with the row URI; how the two combine is up to the
        // content provider.
        Uri channelUri =  ContentUris.withAppendedId(ContentProviderContractChannels.CONTENT_URI, id);
        ContentResolver contentResolver = mContext.getContentResolver();
        Cursor cursor = contentResolver.query(channelUri, ContentProviderContractChannels.PROJECTION, selectionClause, whereValues, null);

        // pick the first result
        cursor.moveToFirst();

        Channel channel = mChannelTransformer.cursorToChannel(cursor);

        cursor.close();
        return channel;
    }

    /**
     * Returns a cursor loader with all channels
     */
    public CursorLoader getChannelListCursorLoader()
    {
        return new CursorLoader( mContext,
                ContentProviderContractChannels.CONTENT_URI,
                ContentProviderContractChannels.PROJECTION,
                null,
                null,
                "sort_order, _id");
    }

    /**
     * Returns a cursor loader with favorite channels
     */
    public CursorLoader getFavoriteChannelListCursorLoader()
    {
        String visibleFavorite = "visible_favorite";

        String selectionClause = visibleFavorite + "=?";
        // Selection arguments are strings, so visible_favorite is compared against "1".
        String[] whereValues = { "" + 1 };

        return new CursorLoader( mContext,
                ContentProviderContractChannels.CONTENT_URI,
                ContentProviderContractChannels.PROJECTION,
                selectionClause,
                whereValues,
                "sort_order_favorites, sort_order, _id");
    }

    /**
     * Returns a cursor direct from the content provider
     */
    public Cursor getChannelListCursor()
    {
        ContentResolver contentResolver = mContext.getContentResolver();
        return contentResolver.query(
                ContentProviderContractChannels.CONTENT_URI,
                ContentProviderContractChannels.PROJECTION,
                null,
                null,
                "sort_order, _id");
    }

    /**
     * Returns a cursor with the favorite channels direct from the content provider
     */
    public Cursor getFavoriteChannelListCursor()
    {
        String visibleFavorite = "visible_favorite";

        String selectionClause = visibleFavorite + "=?";
        String[] whereValues = { "" + 1 };

        ContentResolver contentResolver = mContext.getContentResolver();
        // The caller owns the returned cursor and must close it.
        return contentResolver.query(
                ContentProviderContractChannels.CONTENT_URI,
                ContentProviderContractChannels.PROJECTION,
                selectionClause,
                whereValues,
                "sort_order_favorites, sort_order, _id");
    }

    public interface OnDbCursorQueryCallback
    {
        void onCursorLoaded(Cursor cursor);
    }

    /**
     * Queries the favorite channel list from content provider asynchronously.
     * @param cursorQueryCallback
     */
    public void getFavoriteChannelListCursor(final OnDbCursorQueryCallback cursorQueryCallback)
    {
        // AsyncQueryHandler is a Handler, so this must run on a thread with a Looper;
        // onQueryComplete is delivered on that thread.
        AsyncQueryHandler asyncQueryHandler = new AsyncQueryHandler(mContext.getContentResolver())
        {
            @Override
            protected void onQueryComplete(int token, Object cookie, Cursor results)
            {
                super.onQueryComplete(token, cookie, results);

                if (cursorQueryCallback != null)
                    cursorQueryCallback.onCursorLoaded(results);
            }
        };

        String visibleFavorite = "visible_favorite";

        String selectionClause = visibleFavorite + "=?";
        String[] whereValues = { "" + 1 };

        asyncQueryHandler.startQuery(0,
                null,
                ContentProviderContractChannels.CONTENT_URI,
                ContentProviderContractChannels.PROJECTION,
                selectionClause, whereValues,
                "sort_order_favorites, sort_order, _id");
    }




        /**
         * Queries the channel list from content provider with additional sort order.
         */
    public void getChannelListCursorAsync(final OnDbCursorQueryCallback cursorQueryCallback, String sortOrder)
    {
        AsyncQueryHandler asyncQueryHandler = new AsyncQueryHandler(mContext.getContentResolver())
        {
            @Override
            protected void onQueryComplete(int token, Object cookie, Cursor results)
            {
                super.onQueryComplete(token, cookie, results);

                if (cursorQueryCallback != null)
                    cursorQueryCallback.onCursorLoaded(results);
            }
        };

        // A null sort order falls back to the default channel order.
        if (sortOrder == null)
            sortOrder = "sort_order, _id";

        asyncQueryHandler.startQuery(0,
                null,
                ContentProviderContractChannels.CONTENT_URI,
                ContentProviderContractChannels.PROJECTION,
                null, null,
                sortOrder);
    }

    /**
     * Queries the channel list from content provider.
     */
    public void getChannelListCursorAsync(final OnDbCursorQueryCallback cursorQueryCallback)
    {
        // Uses the default order "sort_order, _id".
        getChannelListCursorAsync(cursorQueryCallback, null);
    }

    /**
     * Deletes all channels older than a timestamp
     * @param timestamp
     * @return
     */
    public int removeObsoleteChannels(long timestamp)
    {
        // Strictly less than: rows whose update_timestamp equals the given timestamp are kept.
        String selectionClause = "update_timestamp<?";
        String[] whereValues = { "" + timestamp };
        ContentResolver contentResolver = mContext.getContentResolver();
        // Returns the number of deleted rows.
        return contentResolver.delete(
                ContentProviderContractChannels.CONTENT_URI,
                selectionClause,
                whereValues);
    }

    /**
     * Ads a Channel object to the content provider and sets the id of the inserted row on it.
     */
    public Channel insertChannel(Channel channel)
    {
        ContentValues contentValues = mChannelTransformer.channelToContentValues(channel, true, true);
        ContentResolver contentResolver = mContext.getContentResolver();
        Uri insertUri = contentResolver.insert(ContentProviderContractChannels.CONTENT_URI, contentValues);
        // The new row id is the last path segment of the returned URI, e.g. ".../channels/15"
        // gives 15; a non-numeric segment makes Long.valueOf throw NumberFormatException.
        String insertId = insertUri.getLastPathSegment();
        channel.setId(Long.valueOf(insertId));
        return channel;
    }

    /**
     * Updates all channel data from a single Channel entry in the channel list.
     * Optionally this operations also updates the UpdateTimestamp field.
     * By setting the last updateTimestamp, channels can be purged form the channel list to avoid stale data cluttering up the system.
     *
     * @param context
     */
    public void updateChannelAsync(Channel channel, Context context, boolean updateTimestamp, final EpgController.OnChannelDbUpdateCallback callback)
    {
        // Uses the resolver of the context passed in, not the one held by this service.
        AsyncQueryHandler asyncQueryHandler = new AsyncQueryHandler(context.getContentResolver())
        {
            @Override
            protected void onUpdateComplete(int token, Object cookie, int result)
            {
                super.onUpdateComplete(token, cookie, result);

                // The callback, if any, receives the number of rows the update changed.
                if (callback != null)
                    callback.onChannlUpdated(result);
            }
        };

        ContentValues contentValues = mChannelTransformer.channelToContentValues(channel, updateTimestamp, true);

        String selectionClause = "channel_id=?";
        // Rows are matched by the server channel_id, not by the provider _ID.
        String[] whereValues = { channel.getChannelId() + "" };

        asyncQueryHandler.startUpdate(0, null, ContentProviderContractChannels.CONTENT_URI, contentValues, selectionClause, whereValues);
    }


    /**
     * Updates all channel data from a single Channel entry in the channel list.
     * Optionally this operations also updates the UpdateTimestamp field.
     * By setting the last updateTimestamp, channels can be purged form the channel list to avoid stale data cluttering up the system.
     *
     * @param channel
     * @param doUpdateTimestamp
     * @param doUpdateContentProviderNext
     * @return
     */
    public int updateChannelSynchronous(Channel channel, boolean doUpdateTimestamp, boolean doUpdateContentProviderNext)
    {
        ContentValues contentValues = mChannelTransformer.channelToContentValues(channel, doUpdateTimestamp, doUpdateContentProviderNext);

        String selectionClause = "channel_id=?";
        String[] whereValues = { channel.getChannelId() + "" };

        // Returns the number of rows changed; 0 when no row has this channel_id.
        return mContext.getContentResolver().update(ContentProviderContractChannels.CONTENT_URI, contentValues, selectionClause, whereValues);
    }

    /**
     * Updates the channel part responsible for the parental lock setting from a Channel object.
     * @param channel
     * @return
     */
    public int updateChannelParentalLockFlags(Channel channel)
    {
        // Only the lock related values built by the transformer are written, so other columns keep
        // their current values.
        ContentValues contentValues = mChannelTransformer.channelLockToContentValues(channel);

        String selectionClause = "channel_id=?";
        String[] whereValues = { channel.getChannelId() + "" };

        return mContext.getContentResolver().update(ContentProviderContractChannels.CONTENT_URI, contentValues, selectionClause, whereValues);
    }

    /**
     * Updates the favorite related columns of a channel.
     * This is used when a single channel has been added or removed from the favorite list.
     * @param channel
     * @return
     */
    public int updateChannelFavorite(Channel channel)
    {
        // Only the favorite related values built by the transformer are written, so other columns
        // keep their current values.
        ContentValues contentValues = mChannelTransformer.channelFavoritesToContentValues(channel);

        String selectionClause = "channel_id=?";
        String[] whereValues = { channel.getChannelId() + "" };

        return mContext.getContentResolver().update(ContentProviderContractChannels.CONTENT_URI, contentValues, selectionClause, whereValues);
    }

    /**
     * Deletes all channels from the database, so no stale data from another user is present.
     * @return
     */
    public int deleteAllChannels()
    {
        ContentResolver contentResolver = mContext.getContentResolver();
        // A null selection deletes every row; the return value is the number removed.
        return contentResolver.delete(
                ContentProviderContractChannels.CONTENT_URI,
                null,
                null);
    }

    /**
     * Parses the number of allowed streams from a "too many concurrent streams" response message.
     * Takes the single character in front of the last comma.
     * @param message
     * @return the number, or -1 if it could not be parsed
     */
    public int parseToManyConcurrentStreamsMessage(String message)
    {
        if (message != null && message.length() > 0)
        {
            try
            {
                int lastIndex = message.lastIndexOf(",");
                // lastIndex must be above 0 so that lastIndex-1 is a valid start index; a comma at
                // index 0 or none at all gives -1.
                if (lastIndex > 0)
                {
                    // Example: for "max 3, exceeded" the last comma is at 5, substring(4, 5) is
                    // "3", and 3 is returned; a non-digit there throws and ends at -1.
                    return Integer.parseInt(message.substring(lastIndex-1, lastIndex));
                }
            }
            catch (Exception exception)
            {
                // do nothing. simply return -1.
            }
        }
        return -1;
    }


    /**
     * This method queries the given channel for it's "now and next" program data, and stores it on the channel.
     * @param channel
     */
    public void updateChannelNowNextPrograms(final Channel channel)
    {
        final ProgramTransformer programTransformer = new ProgramTransformer();
        // A null channel is ignored and no query is started.
        if (channel != null)
        {
            mProgramService.getChannelProgramListCursor(channel.getChannelId(), 2, mContext, new ProgramService.OnChannelProgramDbCursorQueryCallback()
            {
                @Override
                public void onProgram(Cursor programCursor)
                {
                    // initialize to empty string
                    channel.setProgramNowStartTime(new Date(0));
                    channel.setProgramNowEndTime(new Date(0));
                    channel.setProgramNowTitle("");
                    channel.setProgramNextStartTime(new Date(0));
                    channel.setProgramNextEndTime(new Date(0));
                    channel.setProgramNextTitle("");

                    // Loop to next program (ignore gaps), until end of programs
                    boolean foundNow = false;
                    programCursor.moveToFirst();
                    while (!programCursor.isAfterLast())
                    {
                        Program program = programTransformer.cursorToProgram(programCursor);
                        // Only rows with item type 1 count; any other row is skipped and does not
                        // end the search.
                        if (program.getItemType() == 1)
                        {
                            // The first matching row becomes "now", the second "next", and the
                            // loop stops after the second.
                            if (foundNow)
                            {
                                channel.setProgramNextTitle(program.getTitle());
                                channel.setProgramNextStartTime(program.getStartTime());
                                channel.setProgramNextEndTime(program.getEndTime());
                                break;
                            } else
                            {
                                channel.setProgramNowTitle(program.getTitle());
                                channel.setProgramNowStartTime(program.getStartTime());
                                channel.setProgramNowEndTime(program.getEndTime());
                                foundNow = true;
                            }
                        }
                        programCursor.moveToNext();
                    }

                    // release the cursor when done.
                    programCursor.close();

                    // update channel
                    updateChannelAsync(channel, mContext, false, null);
                }
            });
        }
    }


    /**
     * Loads all channel locks related to the user.
     *
     * @param foPlayerVersion
     * @param successListener
     * @param errorListener
     */
    public void loadChannelLocks(
            String foPlayerVersion,
            GsonRequest.SuccessListener<HttpChannelLockResponse[], HttpChannelLockRequest> successListener,
            Response.ErrorListener errorListener)
    {
        // get user object.
        UserService userService = new UserService(mContext);
        User user = userService.getActiveUser();

        HttpChannelLockRequest foHttpRequest = new HttpChannelLockRequest();
        foHttpRequest.setUrl(mPortalUrl + "/auth/rs/locks");
        foHttpRequest.setFoMediaPlayer(foPlayerVersion);

        // A GET with no query map; the player version travels only on the request object.
        GsonRequest gsonRequest = new GsonRequest<>(Request.Method.GET, foHttpRequest,
                HttpChannelLockResponse[].class, successListener, errorListener, null, user);

        RequestQueue requestQueue = VolleyQueueSingleton.getInstance(mContext).getRequestQueue();
        requestQueue.add(gsonRequest);
    }


    /**
     * Writes the lock status for a specific channel
     *
     * @param channel
     * @param locked
     * @param successListener
     * @param errorListener
     */
    public void setChannelLock(
            Channel channel,
            boolean locked,
            GsonRequest.SuccessListener<HttpChannelLockResponse, HttpChannelLockRequest> successListener,
            CustomErrorListener<Channel> errorListener)
    {
        UserService userService = new UserService(mContext);
        User user = userService.getActiveUser();

        HttpChannelLockRequest foHttpRequest = new HttpChannelLockRequest();
        // The channel id is also set on its own, next to the whole channel object.
        foHttpRequest.setChannelId(channel.getChannelId());
        foHttpRequest.setChannel(channel);
        foHttpRequest.setLocked(locked);
        foHttpRequest.setUrl(mPortalUrl + "/auth/rs/locks");

        GsonRequest gsonRequest = new GsonRequest<>(Request.Method.POST, foHttpRequest,
                HttpChannelLockResponse.class, successListener, errorListener, null, user);

        // Only fields marked with Gson's @Expose are written into the JSON body; unmarked fields
        // of the request object are left out.
        Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
        // The body is serialized here and attached explicitly, since the request object alone is
        // not sent as the POST body.
        gsonRequest.setBodyContentType("application/json");
        gsonRequest.addBody(gson.toJson(foHttpRequest));

        RequestQueue requestQueue = VolleyQueueSingleton.getInstance(mContext).getRequestQueue();
        requestQueue.add(gsonRequest);
    }



}
