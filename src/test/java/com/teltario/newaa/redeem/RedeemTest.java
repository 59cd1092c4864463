/*
 * Walks through a full redeem as dealer01. Two Wireless Mouse M1 are added on the prize screen,
 * and the checkout form is opened from the intent that the checkout button starts. The receiver is
 * then filled and the order sent. The test checks, in order, the success dialog, the server's
 * balance and stock, and the screen closing after the positive button.
 */
package com.teltario.newaa.redeem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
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

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.teltario.newaa.AppTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import standin.PointRoutes;
import standin.State;

/** Job: pick prizes, check out with a receiver, and redeem: the points are taken on the server. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w400dp-h3000dp")
public class RedeemTest {
    @Before
    public void signIn() {
        State.get().reset();
        Harness.signIn("dealer01");
    }

    @Test
    public void twoMiceAreRedeemed() {
        RedeemActivity a = Harness.start(RedeemActivity.class);
        RecyclerView prizes = a.findViewById(R.id.rc_redeem_prize);
        TextView available = a.findViewById(R.id.tv_redeem_available_point);
        Harness.waitUntil("prizes", () -> prizes.getChildCount() == 5 && "1,950".equals(available.getText().toString()));
        View checkout = a.findViewById(R.id.btn_redeem_checkout);
        // Checkout is disabled while nothing is picked.
        assertTrue(!checkout.isEnabled());

        Prizes.row(prizes, "Wireless Mouse M1").findViewById(R.id.btn_plus).performClick();
        // Each plus click is followed by an idle, so its posted updates are applied before the row
        // is looked up again.
        shadowOf(Looper.getMainLooper()).idle();
        Prizes.row(prizes, "Wireless Mouse M1").findViewById(R.id.btn_plus).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Two mice make 1,000 points, so each costs 500.
        assertEquals("1,000", ((TextView) a.findViewById(R.id.tv_redeem_total_point)).getText().toString());
        assertTrue(checkout.isEnabled());
        checkout.performClick();
        Intent toCheckout = Harness.nextStarted();
        assertEquals(RedeemCheckoutActivity.class.getName(), toCheckout.getComponent().getClassName());

        RedeemCheckoutActivity c = Harness.start(RedeemCheckoutActivity.class, toCheckout);
        RecyclerView form = c.findViewById(R.id.rc_checkout);
        Harness.waitUntil("checkout form", () -> form.findViewById(R.id.ed_receiver_name) != null);
        // The checkout screen shows the same 1,000 as the points to be used.
        assertEquals("- 1,000", ((TextView) form.findViewById(R.id.tv_checkout_used_point)).getText().toString());
        Prizes.fillReceiver(form, "amy@example.com");
        c.findViewById(R.id.btn_checkout_submit).performClick();
        // The state and city pickers also leave AlertDialogs behind, so the newest dialog must
        // also be showing to be the reply.
        Harness.waitUntil("redeem reply", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog done = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(c.getString(R.string.redeem_success), ((TextView) done.findViewById(android.R.id.message)).getText().toString());

        State state = State.get();
        synchronized (state) {
            State.Account dealer = state.account("dealer01");
            // 1,950 available less 1,000 redeemed leaves 950.
            assertEquals(950, PointRoutes.availablePoints(state, dealer));
            assertEquals(18, PointRoutes.prize(state, "PRZ-1001").remainStock);
        }
        // Pressing the success dialog's positive button and then idling is what finishes the
        // checkout screen.
        done.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(c.isFinishing());
    }
}
