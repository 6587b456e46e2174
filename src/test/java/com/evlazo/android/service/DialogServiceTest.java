/*
 * Shows each dialog fragment built by DialogService on a Robolectric activity, presses its buttons
 * and checks which answers reach the host's listener methods, and in what order. The host records
 * every callback as a string in its answers list, so each test compares the whole sequence at
 * once. Every show and click idles the main looper, so fragment transactions and button handlers
 * have run before the next assertion. The last test checks that ToastService hands back one toast
 * object and refills it on each call.
 */
package com.evlazo.android.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.evlazo.android.R;
import com.evlazo.android.dialogfragment.AlertDialogFragment;
import com.evlazo.android.dialogfragment.ConfirmDialogFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DialogServiceTest {

    /** A host that answers the dialogs, as the portal hosts do. */
    public static class HostActivity extends Activity implements AlertDialogFragment.OnAlertDialogListener,
            ConfirmDialogFragment.OnConfirmDialogListener {
        /**
         * Callbacks in the order they arrive, each formatted as one string so that a whole run
         * compares as a single list.
         */
        final List<String> answers = new ArrayList<>();

        @Override
        public void onAlertDialogClosed(boolean hasCancelled, boolean hasCheckedcheckbox, int dialogId) {
            answers.add("alert " + hasCancelled + " " + hasCheckedcheckbox + " " + dialogId);
        }

        @Override
        public void onConfirmClosed(boolean isConfirmed, String tag) {
            answers.add("confirm " + isConfirmed + " " + tag);
        }
    }

    private HostActivity host;

    @Before
    public void setUp() {
        // setup() takes the activity through to resumed, so its fragment manager can show the
        // dialogs below.
        host = Robolectric.buildActivity(HostActivity.class).setup().get();
    }

    /**
     * Shows the fragment under the tag, which the confirm dialog hands back to its listener, then
     * idles the looper so the dialog has been created and getDialog is not null.
     */
    private AlertDialog show(DialogFragment fragment, String tag) {
        fragment.show(host.getFragmentManager(), tag);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) fragment.getDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    /**
     * A click only posts work to the main looper; idling runs that work, so the listener has been
     * called by the time this returns.
     */
    private static void click(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void alertDialogsAnswerTheirListener() {
        AlertDialog plain = show(DialogService.getAlertDialog("Title", "Text", 3), "plain");
        assertEquals("OK", plain.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        // A plain alert has only its positive button: the negative one exists but is hidden.
        assertEquals(View.GONE, plain.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
        click(plain, AlertDialog.BUTTON_POSITIVE);

        AlertDialog withCheckbox = show(DialogService.getAlertDialogWithCheckbox("Title", "Text", "Don't ask again", 5), "checkbox");
        CheckBox checkBox = withCheckbox.findViewById(R.id.alertdialogCheckbox);
        assertEquals("Don't ask again", checkBox.getText().toString());
        checkBox.setChecked(true);
        click(withCheckbox, AlertDialog.BUTTON_POSITIVE);

        AlertDialog withCancel = show(DialogService.getAlertDialogWithCancelBtn("Title", "Text", "Yes", "No", 7), "cancel");
        Button cancel = withCancel.getButton(AlertDialog.BUTTON_NEGATIVE);
        assertEquals("Yes", withCancel.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        assertEquals("No", cancel.getText().toString());
        click(withCancel, AlertDialog.BUTTON_NEGATIVE);

        // Each answer reads "cancelled, checkbox ticked, dialog id". The positive buttons give
        // cancelled false, the checkbox dialog reports the box ticked above, and the negative
        // button of the third dialog counts as a cancel.
        assertEquals(List.of("alert false false 3", "alert false true 5", "alert true false 7"), host.answers);
    }

    @Test
    public void confirmDialogAnswersWithItsTag() {
        AlertDialog confirm = show(DialogService.getConfirmDialog("Delete?", "Really"), "delete");
        assertEquals("Cancel", confirm.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        click(confirm, AlertDialog.BUTTON_POSITIVE);
        // The two dialogs have the same title and text, so only their fragment tags tell the
        // answers apart.
        click(show(DialogService.getConfirmDialog("Delete?", "Really"), "keep"), AlertDialog.BUTTON_NEGATIVE);

        assertEquals(List.of("confirm true delete", "confirm false keep"), host.answers);
    }

    @Test
    public void toastServiceShowsCentredTextAndCancels() {
        ToastService toastService = new ToastService();
        Toast first = toastService.showToast(host, "Wrong password", Toast.LENGTH_SHORT);
        Toast second = toastService.showToast(host, "Saved", Toast.LENGTH_LONG);

        // This compares identity, not equality: the second showToast returns the very object of
        // the first, so one cancelToast covers whatever was shown last.
        assertTrue(first == second);
        assertTrue(ShadowToast.getLatestToast() == second);
        assertEquals("Saved", ((TextView) second.getView().findViewById(R.id.toast_text)).getText().toString());
        // The text sits in the custom view's toast_text, and the toast is centred and has the
        // duration of the latest call.
        assertEquals(Gravity.CENTER, second.getGravity());
        assertEquals(Toast.LENGTH_LONG, second.getDuration());
        toastService.cancelToast();
        assertTrue(shadowOf(second).isCancelled());
    }
}
