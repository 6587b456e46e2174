/*
 * One favorite list as Gson reads it from JSON; there are no setters.
 */
package com.evlazo.android.fokusonlibrary.access.model;

import java.util.List;

/** One favourite list. */
public class HttpFavoriteResponse {

    private long id;
    private String name;
    private String channelType;
    private boolean selected;
    private int sortOrder;
    /**
     * Channel ids in list order. This is null when the key is absent, not an empty list.
     */
    private List<Long> favoriteListOrder;

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getChannelType() {
        return channelType;
    }

    public boolean isSelected() {
        return selected;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public List<Long> getFavoriteListOrder() {
        return favoriteListOrder;
    }
}
