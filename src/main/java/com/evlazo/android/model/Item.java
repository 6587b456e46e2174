package com.evlazo.android.model;

/**
 * A route (casting device) row of SelectRouteAdapter.
 */
public class Item {

    private String name;
    private String description;
    private boolean selected;
    private int connectionState;

    public Item(String name, String description, boolean selected, int connectionState) {
        this.name = name;
        this.description = description;
        this.selected = selected;
        this.connectionState = connectionState;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public boolean getSelected() {
        return selected;
    }

    public int getConnectionState() {
        return connectionState;
    }
}
