/*
 * Maps favorites lists between HTTP response objects, the Favorite model, Cursor rows and
 * ContentValues, and builds values for favorite-to-channel link rows. Booleans are stored as 1 or
 * 0 and read back by comparing with 1. The column "sort_oder" is written by
 * favoriteToContentValues and read by cursorToFavorite, so both must change together.
 */
package com.evlazo.android.fokusonlibrary.transformer;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;

import com.evlazo.android.fokusonlibrary.access.model.HttpFavoriteResponse;
import com.evlazo.android.fokusonlibrary.model.Favorite;

import java.util.ArrayList;
import java.util.List;

public class FavoritesTransformer {
    /**
     * Returns an empty list for a null array, otherwise one Favorite per response in array order.
     * The response id goes to favoriteId; the local id stays unset until the row is read back from
     * the database.
     */
    public List<Favorite> httpFavoritesResponseListToFavoritesList(
            HttpFavoriteResponse[] httpFavoriteResponses) {
        List<Favorite> favorites = new ArrayList<>();
        if (httpFavoriteResponses != null) {
            for (HttpFavoriteResponse favoriteResponse : httpFavoriteResponses) {
                Favorite favorite = new Favorite();
                favorite.setChannelType(favoriteResponse.getChannelType());
                favorite.setFavoriteListOrder(favoriteResponse.getFavoriteListOrder());
                favorite.setFavoriteId(favoriteResponse.getId());
                favorite.setName(favoriteResponse.getName());
                favorite.setSelected(favoriteResponse.isSelected());
                favorite.setSortOrder(favoriteResponse.getSortOrder());
                favorites.add(favorite);
            }
        }
        return favorites;
    }

    /**
     * Values keyed by channel_id that hold a favorites sort position and a visibility flag; true
     * becomes 1 and false becomes 0.
     */
    public ContentValues addFavoriteToChannelContentValues(long channelId, int order, boolean visible) {
        ContentValues cv = new ContentValues();
        cv.put("channel_id", channelId);
        cv.put("sort_order_favorites", order);
        cv.put("visible_favorite", visible ? 1 : 0);
        return cv;
    }

    /**
     * Row values for one favorite, stamped with the caller's updateTimestamp; the local _id is not
     * written, so the database assigns or keeps it.
     */
    public ContentValues favoriteToContentValues(Favorite favorite, long updateTimestamp) {
        ContentValues cv = new ContentValues();
        cv.put("channel_type", favorite.getChannelType());
        cv.put("favorite_id", favorite.getFavoriteId());
        cv.put("name", favorite.getName());
        cv.put("selected", favorite.isSelected() ? 1 : 0);
        cv.put("update_timestamp", updateTimestamp);
        cv.put("sort_oder", favorite.getSortOrder());
        return cv;
    }

    /**
     * Values for a row linking a favorite list to a channel at a given position, stamped with
     * updateTimestamp.
     */
    public ContentValues favoriteChannelToContentValues(long favoriteId, long channelId,
            int sortOrder, long updateTimestamp) {
        ContentValues cv = new ContentValues();
        cv.put("favorite_id", favoriteId);
        cv.put("channel_id", channelId);
        cv.put("sort_order", sortOrder);
        cv.put("update_timestamp", updateTimestamp);
        return cv;
    }

    /**
     * Returns -1 when the cursor is null or past its last row, so -1 means no linked channel;
     * otherwise it reads channel_id from the current row without moving the cursor.
     */
    public long cursorToFavoriteChannelId(Cursor favChanCursor) {
        long channelId = -1;
        if (favChanCursor != null && !favChanCursor.isAfterLast()) {
            channelId =
                    favChanCursor.getLong(favChanCursor.getColumnIndex("channel_id"));
        }
        return channelId;
    }

    /**
     * Unlike cursorToFavoriteChannelId, a null or exhausted cursor is an error here: it throws
     * NullPointerException instead of returning a sentinel, so callers must check the cursor
     * first.
     */
    public Favorite cursorToFavorite(Cursor favoritesCursor) {
        if (favoritesCursor == null || favoritesCursor.isAfterLast()) {
            throw new NullPointerException("Cursor is null or empty");
        } else {
            Favorite item = new Favorite();
            // Prints the cursor's contents as a debugging dump before the current row is read.
            DatabaseUtils.dumpCursor(favoritesCursor);
            item.setName(favoritesCursor.getString(favoritesCursor
                    .getColumnIndex("name")));
            item.setId(favoritesCursor.getLong(favoritesCursor.getColumnIndex("_id")));
            item.setSelected(favoritesCursor.getInt(favoritesCursor
                    .getColumnIndex("selected")) == 1);
            item.setSortOrder(favoritesCursor.getInt(favoritesCursor
                    .getColumnIndex("sort_oder")));
            item.setFavoriteId(favoritesCursor.getLong(favoritesCursor
                    .getColumnIndex("favorite_id")));
            item.setChannelType(favoritesCursor.getString(favoritesCursor
                    .getColumnIndex("channel_type")));
            return item;
        }
    }
}
