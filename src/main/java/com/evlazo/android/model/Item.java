/*
 * Holds one list row: a name, a description, a selection flag and an int connection state, exposed
 * through getters only.
 */
package com.evlazo.android.model;

/**
 * A route (casting device) row of SelectRouteAdapter.
 */
public class Item {

    private String name;
    private String description;
    private boolean selected;
    /**
     * An int with no meaning attached by the shown code; it is 0 until assigned.
     */
    private int connectionState;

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
