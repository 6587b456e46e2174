package com.evlazo.android.service;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.evlazo.android.R;

/**
 * Keeps one Toast and reuses it across calls, giving it a fresh custom layout each time. Position
 * and margins are captured once from that toast and reused on every show. cancelToast hides
 * whichever toast was shown last.
 */
public class ToastService {
    /**
     * Shared across calls, so a new message replaces the view of the one already on screen rather
     * than stacking a second toast.
     */
    private Toast toast = null;
    /**
     * -1 marks "defaults not captured yet"; the first showToast replaces it with Gravity.CENTER
     * and the toast's own offsets and margins.
     */
    private int defaultToastGravity = -1;
    private int defaultToastYOffSet = -1;
    private int defaultToastXOffSet = -1;
    private float defaultToastHorizontalMargin = -1;
    private float defaultToastVerticalMargin = -1;

    public Toast showToast(final Context context, String data, int duration) {
        LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (toast == null) {
            // Inflated with a null parent, so the layout's root attributes depend only on the
            // toast view.
            View layout = li.inflate(R.layout.ui_toast_layout, null);
            TextView textView = layout.findViewById(R.id.toast_text);
            textView.setText(data);
            // The toast is created with the first caller's context and kept for later calls.
            toast = new Toast(context);
            toast.setView(layout);
        } else {
            // A new view is inflated on every later call instead of updating the old TextView.
            View layout = li.inflate(R.layout.ui_toast_layout, null);
            TextView textView = layout.findViewById(R.id.toast_text);
            textView.setText(data);
            toast.setView(layout);
        }
        // Runs once per ToastService, because after this block defaultToastGravity holds
        // Gravity.CENTER, not -1.
        if(defaultToastGravity == -1){
            // Gravity is forced to centre, while offsets and margins keep whatever the newly
            // created toast reported.
            defaultToastGravity = Gravity.CENTER;
            defaultToastXOffSet = toast.getXOffset();
            defaultToastYOffSet = toast.getYOffset();
            defaultToastHorizontalMargin = toast.getHorizontalMargin();
            defaultToastVerticalMargin = toast.getVerticalMargin();
        }
        return showToast(context, data, duration, defaultToastGravity, defaultToastXOffSet,defaultToastYOffSet,
                defaultToastHorizontalMargin,defaultToastVerticalMargin);
    }

    private Toast showToast(final Context context, String data, int duration,int gravity,
                            int xOffSet, int yOffSet,float horizontalMargin,float verticalMargin) {

        // Duration, gravity and margins are applied again before every show, so each call uses the
        // captured defaults.
        toast.setDuration(duration);
        toast.setGravity(gravity, xOffSet, yOffSet);
        toast.setMargin(horizontalMargin, verticalMargin);
        toast.show();

        return toast;
    }

    public void cancelToast(){
        // Does nothing before the first showToast, when no toast exists yet.
        if(toast != null) {
            toast.cancel();
        }
    }
}
