package com.teltario.newaa.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.textfield.TextInputLayout;
import com.teltario.newaa.Harness;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * What the sign-up tests share: typing, picking from the screens' list dialogs, the next screen.
 */
final class SignUpScreens {
    private SignUpScreens() {
    }

    static Intent intent(Class<? extends Activity> screen) {
        return new Intent(RuntimeEnvironment.getApplication(), screen);
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The latest androidx dialog if it is showing, else null. */
    static AlertDialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog instanceof AlertDialog && dialog.isShowing() ? (AlertDialog) dialog : null;
    }

    /** Taps OK on the showing dialog (the dialog hands the tap on through the main looper). */
    static void ok() {
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String dialogMessage() {
        AlertDialog dialog = dialog();
        TextView message = dialog == null ? null : dialog.findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }

    /** Taps the row of the showing list dialog that reads label. */
    static void pick(String label) {
        ListView list = dialog().getListView();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (label.equals(String.valueOf(adapter.getItem(i)))) {
                list.performItemClick(null, i, adapter.getItemId(i));
                return;
            }
        }
        fail("no row " + label);
    }

    /** The screen the app started next, checked to be of the given class. */
    static Intent next(Class<? extends Activity> screen) {
        Intent intent = Harness.nextStarted();
        assertEquals(screen.getName(), intent == null ? null : intent.getComponent().getClassName());
        return intent;
    }

    /** Waits for the app to start a screen (after a reply from the server) and returns it. */
    static Intent waitForNext(String what) {
        Intent[] started = new Intent[1];
        // an implicit intent left from an earlier screen (a browser link) is not a screen
        Harness.waitUntil(what, () -> (started[0] = Harness.nextStarted()) != null && started[0].getComponent() != null);
        return started[0];
    }

    /** The error shown on the form field (its TextInputLayout). */
    static CharSequence error(Activity activity, int fieldId) {
        View field = activity.findViewById(fieldId);
        return ((TextInputLayout) field.getParent().getParent()).getError();
    }
}
