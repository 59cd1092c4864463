package com.teltario.newaa.account;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The latest AlertDialog the app showed, for the account tests.
 */
final class Dialogs {
    private Dialogs() {
    }

    /** Message of the latest dialog if it is showing, else null. */
    static String message() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog == null || !dialog.isShowing()) {
            return null;
        }
        CharSequence message = shadowOf(dialog).getMessage();
        return message == null ? null : message.toString();
    }

    static boolean shows(String message) {
        return message.equals(message());
    }

    /** Clicks BUTTON_POSITIVE / BUTTON_NEGATIVE of the latest dialog; its listener runs. */
    static void click(int which) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
        // the dialog hands the click to its listener through the main looper
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void ok() {
        click(DialogInterface.BUTTON_POSITIVE);
    }
}
