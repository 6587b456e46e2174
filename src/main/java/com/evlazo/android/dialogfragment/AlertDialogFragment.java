/*
 * Builds a non-cancelable alert dialog from a serialized settings object passed in its arguments:
 * title, message, a positive button, an optional negative button and an optional checkbox. Each
 * button click is reported to the hosting activity if it implements the listener, with whether
 * cancel was pressed, the checkbox state and the settings' dialog id; otherwise only a debug line
 * is logged. The arguments are set only in newInstance, so the dialog is meant to be created
 * there.
 */
package com.evlazo.android.dialogfragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;

import com.evlazo.android.R;
import com.evlazo.android.model.DialogAlertSetting;

public class AlertDialogFragment extends DialogFragment {

    private static final String TAG = "AlertDialogFragment";

    public static final String BUNDLE_KEY_SETTINGS = "BUNDLE_KEY_SETTINGS";

    public static AlertDialogFragment newInstance(DialogAlertSetting settings){
        AlertDialogFragment fragment = new AlertDialogFragment();
        Bundle b = new Bundle();
        b.putSerializable(BUNDLE_KEY_SETTINGS, settings);
        fragment.setArguments(b);
        return fragment;
    }

    /**
     * The framework needs a public no-argument constructor to re-create the fragment, and it
     * restores the arguments when it does.
     */
    public AlertDialogFragment(){}

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Read on every dialog creation, so a re-created dialog is rebuilt from the same settings.
        final DialogAlertSetting settings = (DialogAlertSetting) getArguments().getSerializable(BUNDLE_KEY_SETTINGS);

        // Back presses and outside touches do not dismiss it; only the buttons close the dialog.
        setCancelable(false);

        // Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();

        // Pass null as the parent view because its going in the dialog layout
        View view = inflater.inflate(R.layout.ui_alertdialog, null);
        // Looked up even when the view is not attached; in that case it stays unchecked and the
        // listeners report false.
        final CheckBox checkBox = view.findViewById(R.id.alertdialogCheckbox);

        String okString =  getString(R.string.alert_dialog_ok);
        // An empty label keeps the default resource text; a null label throws here, while the
        // checks below use "".equals and so treat null as non-empty.
        if(!settings.getOkButton().equals("")){
            okString = settings.getOkButton();
        }

        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AlertDialogStyle)
                .setPositiveButton(okString, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // The host is resolved at click time, so a host re-created since the
                        // dialog was built still receives the result.
                        if(getActivity() instanceof OnAlertDialogListener){
                            ((OnAlertDialogListener)getActivity()).onAlertDialogClosed(false, checkBox.isChecked(), settings.getDialogId());
                        } else {
                            Log.d(TAG, "Parent activity is not an instance of OnAlertDialogListener");
                        }
                    }
                })
                .setTitle(settings.getTitle())
                .setMessage(settings.getText());
        // A negative button is added only for a non-empty label; its click reports hasCancelled as
        // true.
        if(!"".equals(settings.getCancelButton())) {
            builder
                .setNegativeButton(settings.getCancelButton(), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (getActivity() instanceof OnAlertDialogListener) {
                            ((OnAlertDialogListener) getActivity()).onAlertDialogClosed(true, checkBox.isChecked(), settings.getDialogId());
                        } else {
                            Log.d(TAG, "Parent activity is not an instance of OnAlertDialogListener");
                        }
                    }
                });
        }

        // If content for checkbox
        if(!"".equals(settings.getCheckboxText())) {
            // The custom view holding the checkbox is attached only when there is checkbox text.
            builder.setView(view);
            checkBox.setText(settings.getCheckboxText());
        }

        return builder.create();
    }

    /**
     * Implemented by the hosting activity; dialogId comes from the settings and tells several
     * alerts apart.
     */
    public interface OnAlertDialogListener {
        void onAlertDialogClosed(boolean hasCancelled, boolean hasCheckedcheckbox, int dialogId);
    }

}
