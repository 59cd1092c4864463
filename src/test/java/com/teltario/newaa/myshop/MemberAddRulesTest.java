/*
 * Fills and submits the member add form under two accounts and checks each refusal from the
 * server. When the owner adds an email that is already registered, the server message appears and
 * the form stays open. When a staff member adds anyone, the owner-only message appears. fill only
 * submits the form; each test polls for the toast itself.
 */
package com.teltario.newaa.myshop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.widget.EditText;

import com.teltario.newaa.Harness;
import com.teltario.newaa.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.teltario.newaa.AppTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import standin.State;

/** Server rules of adding a member: a registered email is refused, and only the owner may add. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w400dp-h2000dp")
public class MemberAddRulesTest {
    @Before
    public void reset() {
        State.get().reset();
    }

    @Test
    public void refusesRegisteredEmail() {
        Harness.signIn("owner02");
        MemberAddActivity a = fill("staff02@tokyo-gadget.jp");
        Harness.waitUntil("server message", () -> "This email is already registered".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(a.isFinishing());
        // Exactly one account keeps that email, so the refused add created no duplicate.
        assertEquals(1, State.get().accounts.values().stream()
                .filter(m -> "staff02@tokyo-gadget.jp".equals(m.email)).count());
    }

    @Test
    public void refusesMemberWhoIsNotOwner() {
        Harness.signIn("staff02");
        fill("new@tokyo-gadget.jp");
        Harness.waitUntil("server message", () -> "Only the shop owner can add members".equals(ShadowToast.getTextOfLatestToast()));
        // No account is found under the new address after the refusal.
        assertNull(State.get().account("new@tokyo-gadget.jp"));
    }

    private static MemberAddActivity fill(String email) {
        MemberAddActivity a = Harness.start(MemberAddActivity.class);
        ((EditText) a.findViewById(R.id.et_first_name)).setText("Aki");
        ((EditText) a.findViewById(R.id.et_last_name)).setText("Noda");
        ((EditText) a.findViewById(R.id.et_email)).setText(email);
        ((EditText) a.findViewById(R.id.et_mobile_number)).setText("0800000000");
        // The click returns before the server answers, so the callers wait on the toast.
        a.findViewById(R.id.bt_add).performClick();
        return a;
    }
}
