/*
 * Stand-in of the Viaccess-Orca player SDK's video view (served by no registry): a plain SurfaceView
 * that the stand-in VOPlayer is given to render into.
 */
package com.viaccessorca.voplayer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

public class VOSurfaceView extends SurfaceView {
    public VOSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
