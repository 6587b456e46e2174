/*
 * Names four quality levels, each paired with a lowercase text form that getText returns and
 * getStreamingProfile reads back.
 */
package com.evlazo.fokuson.mediaplayer;

public enum FoMediaPlayerStreamingProfile {

    AUTOMATIC("automatic"),
    LOW("low"),
    MEDIUM("medium"),
    HIGH("high");

    private String text;

    FoMediaPlayerStreamingProfile(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    /**
     * Matches the text against each profile without regard to case, so "HIGH" yields HIGH. Null or
     * unknown input such as "ultra" falls back to AUTOMATIC.
     */
    public static FoMediaPlayerStreamingProfile getStreamingProfile(String text) {
        for (FoMediaPlayerStreamingProfile b : FoMediaPlayerStreamingProfile.values()) {
            if (b.getText().equalsIgnoreCase(text)) {
                return b;
            }
        }
        return FoMediaPlayerStreamingProfile.AUTOMATIC;
    }
}
