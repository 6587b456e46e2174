/*
 * Holds one favorite list: row id, favorite id, name, selection flag, sort position, channel type
 * and the channel ids in order, as a plain mutable bean.
 */
package com.evlazo.android.fokusonlibrary.model;

import java.util.List;

/**
 * A favorite channel list with the ids of its channels in their order.
 */
public class Favorite {

    /**
     * id has a setter but no getter, so of the two ids only favoriteId can be read back.
     */
    private long id;
    private long favoriteId;
    private String name;
    private boolean selected;
    private int sortOrder;
    private String channelType;
    /**
     * Stored by reference: the setter keeps the caller's list and the getter returns that same
     * list, so edits through either are seen by both. Null until set.
     */
    private List<Long> favoriteListOrder;

    public void setId(long id) {
        this.id = id;
    }

    public long getFavoriteId() {
        return favoriteId;
    }

    public void setFavoriteId(long favoriteId) {
        this.favoriteId = favoriteId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    public String getChannelType() {
        return channelType;
    }

    public void setChannelType(String channelType) {
        this.channelType = channelType;
    }

    public List<Long> getFavoriteListOrder() {
        return favoriteListOrder;
    }

    public void setFavoriteListOrder(List<Long> favoriteListOrder) {
        this.favoriteListOrder = favoriteListOrder;
    }
}
