/*
 * Builds the body for creating or updating a favorite list through setters only.
 */
package com.evlazo.android.fokusonlibrary.access.model;

import com.google.gson.annotations.Expose;

import java.util.List;

/**
 * Body of POST/PUT .../favoritelists: the exposed fields.
 */
public class HttpFavoriteRequest extends HttpBaseRequest {

    private String foPlayerVersion;
    @Expose
    private String name;
    @Expose
    private String channelType;
    /**
     * This int and the selected flag always hold a value, 0 and false if never set. Under Gson's
     * default of dropping nulls, however, an unset name, channelType or favoriteListOrder is left
     * out of the JSON.
     */
    @Expose
    private int sortOrder;
    @Expose
    private boolean selected;
    @Expose
    private List<Long> favoriteListOrder;

    public void setFoPlayerVersion(String foPlayerVersion) {
        this.foPlayerVersion = foPlayerVersion;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setChannelType(String channelType) {
        this.channelType = channelType;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setFavoriteListOrder(List<Long> favoriteListOrder) {
        this.favoriteListOrder = favoriteListOrder;
    }
}
