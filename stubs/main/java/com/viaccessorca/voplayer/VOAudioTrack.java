/*
 * Stand-in of the Viaccess-Orca player SDK's audio track (served by no registry): one audio
 * rendition that the stand-in VOPlayer read from the stream's playlist.
 */
package com.viaccessorca.voplayer;

public class VOAudioTrack {
    private final String mName;
    private final String mLanguage;
    boolean mSelected;

    VOAudioTrack(String name, String language, boolean selected) {
        mName = name;
        mLanguage = language;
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
}
