/*
 * Static factories that wrap a title, a description and optional extras in a DialogAlertSetting or
 * DialogConfirmSetting and hand it to the fragment's newInstance. Callers get a fragment they
 * still have to show themselves. The dialogId overloads let the result be told apart when one
 * screen shows several dialogs.
 */
package com.evlazo.android.service;

import com.evlazo.android.dialogfragment.AlertDialogFragment;
import com.evlazo.android.dialogfragment.ConfirmDialogFragment;
import com.evlazo.android.model.DialogAlertSetting;
import com.evlazo.android.model.DialogConfirmSetting;

/**
 * This class contains functionality to use for dialogs
 */
public class DialogService {

	/**
	 * Builder of the AlertDialog.
	 */
	public static AlertDialogFragment getAlertDialog(String title, String description) {
		return AlertDialogFragment.newInstance(new DialogAlertSetting(title, description));
	}

	/**
	 * Builder of the ConfirmDialog.
	 */
	public static ConfirmDialogFragment getConfirmDialog(String title, String description) {
		return ConfirmDialogFragment.newInstance(new DialogConfirmSetting(title, description));
	}

	/**
	 * Builder of the AlertDialog with an id.
	 */
	public static AlertDialogFragment getAlertDialog(String title, String description, int dialogId) {
		return AlertDialogFragment.newInstance(new DialogAlertSetting(title, description, dialogId));
	}

	public static AlertDialogFragment getAlertDialogWithCheckbox(String title, String description, String checkBoxText, int dialogId) {
		// The id-carrying constructor is used so the checkbox dialog can be identified by the
		// caller.
		DialogAlertSetting alertSettings = new DialogAlertSetting(title, description, dialogId);

		// setCheckboxText is chained straight into newInstance, so its return value is what the
		// fragment receives.
		return AlertDialogFragment.newInstance(alertSettings.setCheckboxText(checkBoxText));
	}

	public static AlertDialogFragment getAlertDialogWithCancelBtn(String title, String description, String okButton, String cancelButton, int dialogId)
	{
		// Button labels are applied after construction, so the constructor's own defaults, if any,
		// are replaced by okButton and cancelButton.
		DialogAlertSetting dialogSettings = new DialogAlertSetting(title, description, dialogId);
		dialogSettings.setCancelButton(cancelButton);
		dialogSettings.setOkButton(okButton);

		return AlertDialogFragment.newInstance(dialogSettings);
	}
	
	

}
