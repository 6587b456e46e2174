package com.evlazo.android.fragment;

import android.app.Fragment;
import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Base of the app's fragments.
 */
public class BaseFragment extends Fragment {

    /**
     * Gives every TextView under the view the app's typeface, keeping its own style (bold, italic).
     */
    protected void overrideFonts(Context context, View v) {
        if (v instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) v;
            for (int i = 0; i < group.getChildCount(); i++) {
                overrideFonts(context, group.getChildAt(i));
            }
        } else if (v instanceof TextView) {
            TextView textView = (TextView) v;
            Typeface typeface = textView.getTypeface();
            textView.setTypeface(Typeface.SANS_SERIF, typeface != null ? typeface.getStyle() : Typeface.NORMAL);
        }
    }
}
