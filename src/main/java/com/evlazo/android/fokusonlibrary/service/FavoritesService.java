package com.evlazo.android.fokusonlibrary.service;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.evlazo.android.fokusonlibrary.access.http.GsonRequest;
import com.evlazo.android.fokusonlibrary.access.http.VolleyQueueSingleton;
import com.evlazo.android.fokusonlibrary.access.model.ContentProviderContractFavoriteChannels;
import com.evlazo.android.fokusonlibrary.access.model.ContentProviderContractFavorites;
import com.evlazo.android.fokusonlibrary.access.model.HttpFavoriteRequest;
import com.evlazo.android.fokusonlibrary.access.model.HttpFavoriteResponse;
import com.evlazo.android.fokusonlibrary.model.Channel;
import com.evlazo.android.fokusonlibrary.model.Favorite;
import com.evlazo.android.fokusonlibrary.model.User;
import com.evlazo.android.fokusonlibrary.transformer.FavoritesTransformer;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps local content-provider copies of favorite lists and their channel rows, and sends the
 * Volley requests for the remote lists. Every local row carries an update timestamp that marks
 * which sync pass last wrote it.
 */
public class FavoritesService extends BaseService {

    private static final String TAG = FavoritesService.class.getSimpleName();

    private FavoritesTransformer mFavoritesTransformer;

    public FavoritesService() {
        mFavoritesTransformer = new FavoritesTransformer();
    }

    /*
    * CRUD methods for the content provider
    * */

    /**
     * Update existing to newer version or insert a new Favorite list if it's not in the local db
     *
     * @param favoriteListArray list of favorite lists
     * @param context           activity context
     * @param name              if not null, only favorite lists with this name are stored
     */
    public synchronized void updateElseInsertHttpFavorites(HttpFavoriteResponse[] favoriteListArray,
                                                           Context context, String name) {

        // sanity check
        if (favoriteListArray == null) {
            // A null array returns before anything is stamped or removed, so the local db is left
            // exactly as it was.
            return;
        }

        // One timestamp for the whole pass. Every row written below gets it, so afterwards any row
        // with a smaller value was not in this response and the two remove calls delete it.
        // Example: if the last sync stamped 1000 and this one stamps 2000, rows still at 1000 are
        // removed.
        long updateTimestamp = System.currentTimeMillis();

        // get the favorites from the http response array
        List<Favorite> favorites = mFavoritesTransformer.httpFavoritesResponseListToFavoritesList(favoriteListArray);

        // loop through the result, converting every favorite to ContentValues and inserting it in the local db

        for (Favorite favorite : favorites) {

            // skip favorite lists not matching the requested name
            if (name != null && !favorite.getName().equalsIgnoreCase(name)){
                // The name match ignores case. Lists skipped here keep their older stamp, so the
                // cleanup below deletes them as well.
                continue;
            }

            // Update first. A result of 0 means no row with this favorite_id exists yet, so the
            // list is inserted instead.
            int numOfFavoritesUpdated = updateFavorite(favorite, context, updateTimestamp);

            if (numOfFavoritesUpdated == 0) {

                // insert the current favorite object in the local db
                insertFavorite(favorite, context, updateTimestamp);
            }
        }

        // remove obsolete favorites from the db:
        removeObsoleteFavorites(updateTimestamp, context);

        // remove obsolete favorite channels from the db:
        removeObsoleteFavoriteChannels(updateTimestamp, context);
    }

    /**
     * Define sortOrder of channel base on sortOrder of favorite list
     *
     * @param favorites list of favorite to sort
     * @param channels  channels to sort
     */
    public List<Channel> getSortedFavoriteLists(List<Favorite> favorites, List<Channel> channels) {
        // Channel ids from every selected list, merged in list order, with each id kept at its
        // first position. Example: selected lists [5,3] and [3,9] give [5,3,9], so those channels
        // get sort orders 0, 1 and 2.
        List<Long> longFavorites = new ArrayList<>();

        boolean isFavoriteListSelected = false;
        // Set once any given channel is found among the merged ids. It stays false when the
        // selected lists name none of the channels.
        boolean noOneFavoriteListSort = false;


        // A null or empty favorites list leaves nothing selected, so every channel ends up
        // visible.
        if (favorites != null && favorites.size() > 0) {
            for (Favorite favorite : favorites) {

                if (favorite.isSelected()) {
                    isFavoriteListSelected = true;

                    List<Long> favoriteListOrder = favorite.getFavoriteListOrder();
                    for (int i = 0; i < favoriteListOrder.size(); i++) {
                        long id = favoriteListOrder.get(i);
                        if (!longFavorites.contains(id)) {
                            longFavorites.add(id);
                        }
                    }
                }
            }
        }

        if (!longFavorites.isEmpty()) {
            for (Channel channel : channels) {
                // The position in the merged list becomes the channel's favorite sort order.
                int order = longFavorites.indexOf(channel.getChannelId());
                if (order != -1) {
                    channel.setSortOrderFavorite(order);
                    channel.setVisibleFavorite(true);
                    noOneFavoriteListSort = true;
                } else {
                    // Channels outside the selected lists are hidden and reset to order 0.
                    channel.setSortOrderFavorite(0);
                    channel.setVisibleFavorite(false);
                }
            }

        } else {
            // Reached when no list is selected or the selected lists hold no ids.
            for (Channel channel : channels) {
                channel.setSortOrderFavorite(0);
                channel.setVisibleFavorite(true);
            }
        }

        // No favorite list selected or no channel found in the selected lists, set all channels visible
        if (!isFavoriteListSelected || !noOneFavoriteListSort) {
            for (Channel channel : channels) {
                channel.setSortOrderFavorite(0);
                channel.setVisibleFavorite(true);
            }
        }


        // The passed channel objects and list are modified in place and returned.
        return channels;
    }

    /**
     * Update existing Favorite list by the same favoriteId
     *
     * @param favorite        object to update by the same favoriteId
     * @param context         activity context
     * @param updateTimestamp date timestamp to identify the newer version of the objects
     */
    public int updateFavorite(Favorite favorite, Context context, long updateTimestamp) {

        // convert the Favorite object to ContentValues
        ContentValues values = mFavoritesTransformer.favoriteToContentValues(favorite, updateTimestamp);

        // update the dataset
        String selection = "favorite_id=?";
        String[] selectionArgs = {"" + favorite.getFavoriteId()};

        // Returns the number of rows updated. The caller treats 0 as "not stored yet" and inserts.
        int numOfFavoritesUpdated = context.getContentResolver().update(
                ContentProviderContractFavorites.CONTENT_URI, values,
                selection, selectionArgs);

        // get the list containing the IDs for the channels in the favorite lists
        List<Long> orderList = favorite.getFavoriteListOrder();

        // Channel rows are written here only when the favorite row already existed. When the
        // update returns 0, the caller inserts the favorite and insertFavorite writes the
        // channels, so they are not written twice.
        if (numOfFavoritesUpdated > 0 && orderList != null) {

            // loop through the list and insert it in the content provider
            for (int i = 0; i < orderList.size(); i++) {

                /*
                  update the existing favorite channel, and if it wasn't found - insert a new one:
                */
                int numOfRowsUpdated = updateFavoriteChannels(favorite, orderList.get(i), context, i, updateTimestamp);
                // Position i is stored as sort_order. Re-stamping each channel row keeps it from
                // being removed by the obsolete-channel cleanup.
                if (numOfRowsUpdated == 0) {
                    insertFavoriteChannel(favorite, orderList.get(i), context, i, updateTimestamp);
                }
            }
        }
        return numOfFavoritesUpdated;
    }

    /**
     * Insert Favorite list in local db
     *
     * @param favorite        favorite list to insert
     * @param context         activity context
     * @param updateTimestamp date timestamp to identify the newer version of the objects
     */
    public Favorite insertFavorite(Favorite favorite, Context context, long updateTimestamp) {

        // convert the Favorite object to ContentValues
        ContentValues values = mFavoritesTransformer.favoriteToContentValues(favorite, updateTimestamp);

        // insert the ContentValues in the local db
        Uri insertedFavoriteUri = context.getContentResolver().insert(
                ContentProviderContractFavorites.CONTENT_URI, values);

        // get the ID of the inserted favorite
        long insertedFavoriteId = Long.parseLong(insertedFavoriteUri.getLastPathSegment());

        // set the new id for the favorite
        favorite.setId(insertedFavoriteId);

        // get the list containing the IDs for the channels in the favorite lists
        List<Long> orderList = favorite.getFavoriteListOrder();

        // Channel rows are keyed by getFavoriteId(), not by the local row id set above. The
        // position in the list is the sort order.
        for (int i = 0; i < orderList.size(); i++) {

            // update the existing favorite channel, and if it wasn't found - insert a new one:
            int numOfRowsUpdated = updateFavoriteChannels(favorite, orderList.get(i), context, i, updateTimestamp);
            if (numOfRowsUpdated == 0) {
                insertFavoriteChannel(favorite, orderList.get(i), context, i, updateTimestamp);
            }
        }

        // Returns the same object, now carrying the local row id.
        return favorite;
    }

    /**
     * Matches on both favorite_id and channel_id, so a channel that appears in two lists has a
     * separate row for each. Returns the number of rows updated.
     */
    private int updateFavoriteChannels(Favorite favorite, long channelId, Context context, int sortOrder, long updateTimestamp) {

        ContentValues values = mFavoritesTransformer.favoriteChannelToContentValues(
                favorite.getFavoriteId(), channelId, sortOrder, updateTimestamp);

        String selection = "favorite_id=? AND channel_id=?";

        String[] selectionArgs = {"" + favorite.getFavoriteId(), "" + channelId};

        return context.getContentResolver().update(
                ContentProviderContractFavoriteChannels.CONTENT_URI, values,
                selection, selectionArgs);
    }

    /**
     * Inserts without checking for an existing row. Callers reach this only after an update
     * reported 0 rows.
     */
    private void insertFavoriteChannel(Favorite favorite, long channelId,
                                       Context context, int sortOrder,
                                       long updateTimestamp) {
        ContentValues values = mFavoritesTransformer.favoriteChannelToContentValues(
                favorite.getFavoriteId(), channelId, sortOrder, updateTimestamp);

        context.getContentResolver().insert(
                ContentProviderContractFavoriteChannels.CONTENT_URI, values);
    }

    /**
     * Looks up the list stored under the literal name "favourites". When selected is true, its
     * selected column must also be "1". The returned cursor may be empty and is left open for the
     * caller to close.
     */
    public Cursor getDefaultFavoriteListCursor(Context context, boolean selected) {

        Cursor favoriteListCursor = null;

        if (selected) {

            String selection = "favorites.name=? AND favorites.selected=?";

            String[] selectionArgs = {"favourites", "1"};

            favoriteListCursor = context.getContentResolver().query(
                    ContentProviderContractFavorites.CONTENT_URI,
                    ContentProviderContractFavorites.PROJECTION,
                    selection, selectionArgs, null);

        } else {

            String selection = "favorites.name=?";

            String[] selectionArgs = {"favourites"};

            favoriteListCursor = context.getContentResolver().query(
                    ContentProviderContractFavorites.CONTENT_URI,
                    ContentProviderContractFavorites.PROJECTION,
                    selection, selectionArgs, null);
        }

        return favoriteListCursor;
    }

    /**
     * Return list of favorite list stored in local db
     *
     * @param context activity context
     * @return list of Favorite object
     */
    public List<Favorite> getFavorites(Context context) {

        // create a new Cursor to hold the results from querying the local db
        Cursor favoritesCursor = context.getContentResolver().query(
                ContentProviderContractFavorites.CONTENT_URI,
                ContentProviderContractFavorites.PROJECTION, null, null, null);

        List<Favorite> favorites = new ArrayList<Favorite>();

        // Runs one extra query per favorite list to load its channel ids.
        while (favoritesCursor.moveToNext()) {

            // get the favorite object from the cursor into a local Favorite object
            Favorite favorite = mFavoritesTransformer.
                    cursorToFavorite(favoritesCursor);

            // add the IDs of the channels in the favorite list
            String selectionTvChannels = "favoritelists.favorite_id=?";

            String[] selectionArgsTvChannels = {"" + favorite.getFavoriteId()};

            Cursor favoriteListChannelsCursor = context.getContentResolver().query(
                    ContentProviderContractFavoriteChannels.CONTENT_URI,
                    ContentProviderContractFavoriteChannels.PROJECTION,
                    selectionTvChannels, selectionArgsTvChannels, "sort_order");

            // The query is sorted by sort_order, so the ids come back in stored position order.
            List<Long> channelIds = new ArrayList<Long>();

            while (favoriteListChannelsCursor.moveToNext()) {

                long channelId = mFavoritesTransformer.cursorToFavoriteChannelId(favoriteListChannelsCursor);

                // A channel id of -1 from the transformer is left out of the order list.
                if (channelId != -1) {
                    channelIds.add(channelId);
                }
            }

            // close the cursor from traversing channel ids
            favoriteListChannelsCursor.close();

            // set the channelids in the favorite list
            favorite.setFavoriteListOrder(channelIds);

            favorites.add(favorite);
        }

        favoritesCursor.close();
        return favorites;
    }

    /**
     * Delete all obsolete favorite list where favorite list version is older than specifide date
     *
     * @param context activity context
     * @return number of deleted items
     */
    private int removeObsoleteFavorites(long updateTimestamp, Context context) {

        // The comparison is strictly less-than. Rows stamped in the current pass equal
        // updateTimestamp and are kept.
        String selection = "update_timestamp<?";

        String[] selectionArgs = {"" + updateTimestamp};

        return context.getContentResolver().delete(
                ContentProviderContractFavorites.CONTENT_URI,
                selection, selectionArgs);
    }

    /**
     * Delete all obsolete favorite list channels where favorite list channels version is older than specifide date
     *
     * @param context activity context
     * @return number of deleted items
     */
    private int removeObsoleteFavoriteChannels(long updateTimestamp, Context context) {

        // A channel dropped from a list is not re-stamped in the current pass, so it is deleted
        // here.
        String selection = "update_timestamp<?";

        String[] selectionArgs = {"" + updateTimestamp};

        return context.getContentResolver().delete(
                ContentProviderContractFavoriteChannels.CONTENT_URI,
                selection, selectionArgs);
    }

    /*
    * Favorite http methods
    * */

    /**
     * Get favorite list from url base on FoPlayer version
     *
     * @param context           An instance of the current Context.
     * @param foplayerVersion   FoPlayer version
     * @param successListener   An instance of the volley callback for success
     * @param errorListener     An instance of the volley callback for error
     */
    public void getFavoriteList(Context context,
                                String foplayerVersion,
                                GsonRequest.SuccessListener<HttpFavoriteResponse[], HttpFavoriteRequest> successListener,
                                Response.ErrorListener errorListener) {

        // Get client url
        String portalClientUrl = new SettingService(context).getSetting().getPortalClientUrl();

        User user = new UserService(context).getActiveUser();

        HttpFavoriteRequest favoriteRequest = new HttpFavoriteRequest();

        favoriteRequest.setFoPlayerVersion(foplayerVersion);
        // Formatting with an empty argument leaves a trailing slash: ".../favoritelists/".
        favoriteRequest.setUrl(portalClientUrl + String.format("/auth/rs/profiles/active/favoritelists/%s", ""));

        // A GET with no body. The response is parsed as an array of favorite lists.
        GsonRequest request = new GsonRequest<>(
                Request.Method.GET,
                favoriteRequest,
                HttpFavoriteResponse[].class,
                successListener,
                errorListener,
                null,
                user);

        VolleyQueueSingleton.getInstance(context).getRequestQueue().add(request);

    }

    /**
     * Create a favorite list
     *
     * @param name          name of favorite list
     * @param favoriteList  list of channel id
     * @param selected      select or deselect favorite list
     * @param sortOrder     sort order of the favorite list
     * @param successListener callback for success
     * @param errorListener   callback for error
     * @param context         An instance of the current Context.
     */
    public void createFavoriteList(String name,
                                   List<Long> favoriteList,
                                   boolean selected,
                                   int sortOrder,
                                   GsonRequest.SuccessListener<HttpFavoriteResponse, HttpFavoriteRequest> successListener,
                                   Response.ErrorListener errorListener,
                                   Context context) {

        // Get client url
        String portalClientUrl = new SettingService(context).getSetting().getPortalClientUrl();

        User user = new UserService(context).getActiveUser();

        HttpFavoriteRequest favoriteRequest = new HttpFavoriteRequest();

        favoriteRequest.setUrl(portalClientUrl + String.format("/auth/rs/profiles/active/favoritelists/%s", ""));
        favoriteRequest.setName(name);
        // Lists created here always have the channel type "TV".
        favoriteRequest.setChannelType("TV");
        favoriteRequest.setSortOrder(sortOrder);
        favoriteRequest.setSelected(selected);
        favoriteRequest.setFavoriteListOrder(favoriteList);

        GsonRequest request = new GsonRequest(
                Request.Method.POST,
                favoriteRequest,
                HttpFavoriteResponse.class,
                successListener,
                errorListener,
                null,
                user);

        // Only fields marked @Expose are written into the JSON body.
        Gson gson = new GsonBuilder()
                .excludeFieldsWithoutExposeAnnotation()
                .create();

        request.setBodyContentType("application/json");
        request.addBody(gson.toJson(favoriteRequest));
        Log.e(TAG, "Body: " + gson.toJson(favoriteRequest));

        VolleyQueueSingleton.getInstance(context).getRequestQueue().add(request);
    }

    /**
     * Update favorite list by favoriteListId
     *
     * @param favoriteListId     uniq id favorite list
     * @param name              name of favorite list
     * @param favoriteList      list of channel id
     * @param selected          select or deselect favorite list
     * @param sortOrder         sort order of the favorite list
     * @param successListener   callback for success
     * @param errorListener     callback for error
     * @param context           An instance of the current Context.
     */
    public void updateFavoriteList(long favoriteListId,
                                   String name,
                                   List<Long> favoriteList,
                                   boolean selected,
                                   int sortOrder,
                                   GsonRequest.SuccessListener<HttpFavoriteResponse, HttpFavoriteRequest> successListener,
                                   Response.ErrorListener errorListener,
                                   Context context) {

        // Get client url
        String portalClientUrl = new SettingService(context).getSetting().getPortalClientUrl();

        User user = new UserService(context).getActiveUser();

        HttpFavoriteRequest favoriteRequest = new HttpFavoriteRequest();

        // The list id is appended to the path. Example: id 42 gives ".../favoritelists/42".
        favoriteRequest.setUrl(portalClientUrl + String.format("/auth/rs/profiles/active/favoritelists/%s", "" + favoriteListId));
        favoriteRequest.setName(name);
        favoriteRequest.setChannelType("TV");
        favoriteRequest.setSortOrder(sortOrder);
        favoriteRequest.setSelected(selected);
        favoriteRequest.setFavoriteListOrder(favoriteList);

        GsonRequest request = new GsonRequest(
                Request.Method.PUT,
                favoriteRequest,
                HttpFavoriteResponse.class,
                successListener,
                errorListener,
                null,
                user);

        Gson gson = new GsonBuilder()
                .excludeFieldsWithoutExposeAnnotation()
                .create();

        request.setBodyContentType("application/json");
        request.addBody(gson.toJson(favoriteRequest));

        Log.e(TAG, "Body: " + gson.toJson(favoriteRequest));

        VolleyQueueSingleton.getInstance(context).getRequestQueue().add(request);
    }

    /**
     * Null selection and arguments delete every row. Both tables are cleared in separate calls.
     */
    public void deleteAllFavorites(Context context) {

        String selection = null;
        String[] selectionArgs = null;

        context.getContentResolver().delete(
                ContentProviderContractFavorites.CONTENT_URI,
                selection, selectionArgs);

        context.getContentResolver().delete(
                ContentProviderContractFavoriteChannels.CONTENT_URI,
                selection, selectionArgs);
    }
}
