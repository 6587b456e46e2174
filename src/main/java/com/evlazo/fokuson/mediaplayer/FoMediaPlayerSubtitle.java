package com.evlazo.fokuson.mediaplayer;

import com.google.gson.annotations.Expose;

import java.util.Objects;

/**
 * A subtitle track as the portal sees it (serialized with Gson). Two snapshots are equal when all
 * fields match, so a change of selection counts as a change.
 */
public class FoMediaPlayerSubtitle {
    @Expose
    private String name;
    @Expose
    private boolean selected;
    @Expose
    private String id;
    @Expose
    private String code;

    public FoMediaPlayerSubtitle(String name, boolean selected, String id, String code) {
        this.name = name;
        this.selected = selected;
        this.id = id;
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public String getId() {
        return id;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof FoMediaPlayerSubtitle)) return false;
        FoMediaPlayerSubtitle that = (FoMediaPlayerSubtitle) o;
        return selected == that.selected && Objects.equals(name, that.name) && Objects.equals(id, that.id)
                && Objects.equals(code, that.code);
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, selected, id, code);
    }
}
