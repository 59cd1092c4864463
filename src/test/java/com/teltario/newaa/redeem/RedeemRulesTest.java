/*
 * Two refusals on the redeem flow, each starting from dealer01's balance of 1,950 points and five
 * prizes. The first shows the prize screen blocking an order over the balance. It then opens
 * checkout directly with a hand-built order and checks that the server's refusal leaves the
 * balance, the stock and the redemption count as they were. The second checks the receiver form's
 * own field checks and that nothing reaches the server.
 */
package com.teltario.newaa.redeem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.teltario.newaa.Harness;
import com.teltario.newaa.R;
import com.teltario.newaa.webservice.item.redeem.Point;
import com.teltario.newaa.webservice.item.redeem.Prize;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.teltario.newaa.AppTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

import standin.PointRoutes;
import standin.State;

/**
 * A redeem costing more than the balance is refused by the prize screen and, when sent anyway,
 * by the server; the receiver form is checked before anything is sent.
 */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w400dp-h3000dp")
public class RedeemRulesTest {
    @Before
    public void signIn() {
        State.get().reset();
        Harness.signIn("dealer01");
    }

    @Test
    public void moreThanTheBalanceIsRefused() {
        RedeemActivity a = Harness.start(RedeemActivity.class);
        RecyclerView prizes = a.findViewById(R.id.rc_redeem_prize);
        // Waiting on both the row count and the balance text means the prize list and the point
        // query have both come back before any plus click.
        Harness.waitUntil("prizes", () -> prizes.getChildCount() == 5
                && "1,950".equals(((TextView) a.findViewById(R.id.tv_redeem_available_point)).getText().toString()));
        // A single Notebook X15 already costs more than the 1,950 points available, so the
        // over-balance alert shows and checkout stays disabled.
        Prizes.row(prizes, "Notebook X15").findViewById(R.id.btn_plus).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, a.findViewById(R.id.tv_redeem_over_alert).getVisibility());
        assertFalse(a.findViewById(R.id.btn_redeem_checkout).isEnabled());

        // the same order sent anyway: the server takes its own prices and refuses it
        Prize notebook = new Prize();
        notebook.setGuid("PRZ-1004");
        notebook.setProductName("Notebook");
        notebook.setModelName("Notebook X15");
        notebook.setImagePath("/prize/PRZ-1004.png");
        // The order claims a price of 1 point, which fits the balance, so only a price the server
        // looks up itself can make it fail.
        notebook.setRedeemPoint(1);
        notebook.setQty(1);
        ArrayList<Prize> order = new ArrayList<>();
        order.add(notebook);
        Point balance = new Point();
        balance.setAvailablePoint(1950);
        // Starting checkout directly with the prize screen's extras gets past the disabled
        // checkout button.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RedeemCheckoutActivity.class)
                .putExtra(RedeemActivity.EXTRA_PRIZE_LIST, order)
                .putExtra(RedeemActivity.EXTRA_POINT, balance);
        RedeemCheckoutActivity c = Harness.start(RedeemCheckoutActivity.class, intent);
        RecyclerView form = c.findViewById(R.id.rc_checkout);
        Harness.waitUntil("checkout form", () -> form.findViewById(R.id.ed_receiver_name) != null);
        Prizes.fillReceiver(form, "amy@example.com");
        c.findViewById(R.id.btn_checkout_submit).performClick();
        Harness.waitUntil("refusal", () -> message() != null && message().startsWith("Not enough points"));
        State state = State.get();
        // The state is read under its own lock, the same one Sales.registered takes when it writes
        // to the state.
        synchronized (state) {
            assertEquals(1950, PointRoutes.availablePoints(state, state.account("dealer01")));
            assertEquals(2, PointRoutes.prize(state, "PRZ-1004").remainStock);
            // Still one: the redemption held before the test; the refused order added none.
            assertEquals(1, state.redemptions.size());
        }
        assertFalse(c.isFinishing());
    }

    @Test
    public void receiverFormIsCheckedBeforeSending() {
        RedeemActivity a = Harness.start(RedeemActivity.class);
        RecyclerView prizes = a.findViewById(R.id.rc_redeem_prize);
        Harness.waitUntil("prizes", () -> prizes.getChildCount() == 5
                && "1,950".equals(((TextView) a.findViewById(R.id.tv_redeem_available_point)).getText().toString()));
        Prizes.row(prizes, "Coffee Voucher").findViewById(R.id.btn_plus).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        a.findViewById(R.id.btn_redeem_checkout).performClick();
        // Harness.nextStarted hands back the intent started by the checkout click, and the
        // checkout screen is launched from it with its extras.
        RedeemCheckoutActivity c = Harness.start(RedeemCheckoutActivity.class, Harness.nextStarted());
        RecyclerView form = c.findViewById(R.id.rc_checkout);
        Harness.waitUntil("checkout form", () -> form.findViewById(R.id.ed_receiver_name) != null);

        // empty form: the required fields are marked
        c.findViewById(R.id.btn_checkout_submit).performClick();
        assertNotNull(((EditText) form.findViewById(R.id.ed_receiver_name)).getError());
        assertNotNull(((EditText) form.findViewById(R.id.ed_contact_number)).getError());

        // an e-mail over 128 bytes (its @ByteLength rule) and a 2-digit phone number
        StringBuilder local = new StringBuilder();
        // 120 letters plus the 12 characters of @example.com make 132 bytes, four over the limit.
        for (int i = 0; i < 120; i++) {
            local.append('a');
        }
        Prizes.fillReceiver(form, local + "@example.com");
        ((EditText) form.findViewById(R.id.ed_contact_number)).setText("12");
        c.findViewById(R.id.btn_checkout_submit).performClick();
        assertNotNull(((EditText) form.findViewById(R.id.ed_email)).getError());
        assertNotNull(((EditText) form.findViewById(R.id.ed_contact_number)).getError());
        // The name typed by fillReceiver now passes, so the error from the first submit is gone.
        assertNull(((EditText) form.findViewById(R.id.ed_receiver_name)).getError());
        // The looper is idled before the count, so any request posted by the submit would already
        // have been made; the count stays at the one redemption held before.
        shadowOf(Looper.getMainLooper()).idle();
        State state = State.get();
        synchronized (state) {
            assertEquals(1, state.redemptions.size());
        }
    }

    private static String message() {
        // Only an AppCompat AlertDialog counts; any other kind of latest dialog, or none at all,
        // gives null.
        if (!(ShadowDialog.getLatestDialog() instanceof AlertDialog)) {
            return null;
        }
        TextView view = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        return view == null ? null : view.getText().toString();
    }
}
