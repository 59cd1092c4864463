/*
 * Helpers shared by the redeem tests. One finds a prize row by its model name in the prize
 * RecyclerView. The other fills the checkout form's receiver fields, where the state and the city
 * are chosen through list dialogs in that order.
 */
package com.teltario.newaa.redeem;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.teltario.newaa.R;

import org.robolectric.shadows.ShadowDialog;

/** What the redeem tests do on the prize list and the checkout form. */
final class Prizes {
    private Prizes() {
    }

    /** The prize row showing this model. */
    static View row(RecyclerView prizes, String model) {
        // Only attached children are scanned, so the row must be laid out on screen; the redeem
        // tests use a tall screen and wait for all five rows first.
        for (int i = 0; i < prizes.getChildCount(); i++) {
            TextView name = prizes.getChildAt(i).findViewById(R.id.tv_prize_model_name);
            if (name != null && model.equals(name.getText().toString())) {
                return prizes.getChildAt(i);
            }
        }
        throw new AssertionError("no prize row " + model);
    }

    /** Types the receiver and picks the first state and city offered. */
    static void fillReceiver(RecyclerView form, String email) {
        ((EditText) form.findViewById(R.id.ed_receiver_name)).setText("Amy Chen");
        ((EditText) form.findViewById(R.id.ed_postcode)).setText("110");
        ((EditText) form.findViewById(R.id.ed_address)).setText("No. 7, Section 5, Xinyi Road");
        ((EditText) form.findViewById(R.id.ed_email)).setText(email);
        ((EditText) form.findViewById(R.id.ed_contact_number)).setText("0912345678");
        pickFirst(form, R.id.ed_state);
        pickFirst(form, R.id.ed_city);
    }

    private static void pickFirst(RecyclerView form, int field) {
        form.findViewById(field).performClick();
        // The click opens a list dialog, which is taken as the newest dialog, and its first item
        // is chosen.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView choices = dialog.getListView();
        choices.performItemClick(null, 0, 0);
        // Idling the main looper lets the work posted by the choice run before the next field is
        // clicked.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
