/*
 * Stand-in of the Viaccess-Orca player SDK's subtitle track (served by no registry): one subtitle
 * rendition that the stand-in VOPlayer read from the stream's playlist or from a subtitle file.
 */
package com.viaccessorca.voplayer;

public class VOSubtitleTrack {
    static final int TYPE_STREAM = 0;
    static final int TYPE_FILE = 1;

    private final String mName;
    private final String mLanguage;
    private final int mType;
    boolean mSelected;

    VOSubtitleTrack(String name, String language, int type, boolean selected) {
        mName = name;
        mLanguage = language;
        mType = type;
        mSelected = selected;
    }

    public boolean IsSelected() {
        return mSelected;
    }

    public String getName() {
        return mName;
    }

    public String getLanguage() {
        return mLanguage;
    }

    public int getSubtitleType() {
        return mType;
    }
}
