/*
 * Builds a non-cancelable confirmation dialog with OK and cancel buttons from a serialized
 * settings object in its arguments. The result goes to the hosting activity if it implements the
 * listener, together with this fragment's tag, so one activity can tell its confirmations apart by
 * the tag given when each was shown. Empty button labels fall back to string resources.
 */
package com.evlazo.android.dialogfragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;

import com.evlazo.android.R;
import com.evlazo.android.model.DialogConfirmSetting;

public class ConfirmDialogFragment extends DialogFragment {

    private static final String TAG = "ConfirmDialogFragment";

    public static final String BUNDLE_KEY_SETTINGS = "BUNDLE_KEY_SETTINGS";

    public static ConfirmDialogFragment newInstance(DialogConfirmSetting settings){
        ConfirmDialogFragment fragment = new ConfirmDialogFragment();
        Bundle b = new Bundle();
        b.putSerializable(BUNDLE_KEY_SETTINGS, settings);
        fragment.setArguments(b);
        return fragment;
    }

    /**
     * The framework needs a public no-argument constructor to re-create the fragment, and it
     * restores the arguments when it does.
     */
    public ConfirmDialogFragment(){}

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        DialogConfirmSetting settings = (DialogConfirmSetting) getArguments().getSerializable(BUNDLE_KEY_SETTINGS);
        // An empty label from the settings keeps the default resource text; a null label throws at
        // this equals call.
        String okStr  = getString(R.string.confirm_dialog_ok);
        if(!settings.getOkButton().equals("")){
            okStr = settings.getOkButton();
        }

        String cancelStr  = getString(R.string.confirm_dialog_cancel);
        if(!settings.getCancelButton().equals("")){
            cancelStr = settings.getCancelButton();
        }

        // Only the two buttons can close the dialog; back presses and outside touches are ignored.
        setCancelable(false);

        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder b = new AlertDialog.Builder(getActivity())
                .setPositiveButton(okStr , new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // getTag() is the tag passed when the dialog was shown, or null if none
                        // was given; the host is resolved at click time.
                        if(getActivity() instanceof OnConfirmDialogListener){
                            ((OnConfirmDialogListener)getActivity()).onConfirmClosed(true, getTag());
                        } else {
                            Log.d(TAG, "Parent activity is not an instance of OnConfirmDialogListener");
                        }
                    }
                })
                .setNegativeButton(cancelStr, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        if(getActivity() instanceof OnConfirmDialogListener){
                            ((OnConfirmDialogListener)getActivity()).onConfirmClosed(false, getTag());
                        } else {
                            Log.d(TAG, "Parent activity is not an instance of OnConfirmDialogListener");
                        }
                    }
                })
                .setTitle(settings.getTitle())
                .setMessage(settings.getText());

        return b.create();
    }

    /**
     * isConfirmed is true for the positive button and false for the negative one.
     */
    public interface OnConfirmDialogListener {
        void onConfirmClosed(boolean isConfirmed, String tag);
    }

}
