/*
 * Drives the shop's member list as owner02: the shop screen opens the list, and the tests then
 * add, edit and delete members, checking both the rows on screen and the shared State behind them.
 * The @Before step resets State and asserts the same two starting members, Hana Sato and Kenji
 * Ito, in that order. It keeps the list's ActivityController in mList so tests can pause and
 * resume the list before expecting changed rows. The names helpers read the tv_member_name of each
 * RecyclerView child, and the counted forms wait until the expected rows are shown before
 * returning them.
 */
package com.teltario.newaa.myshop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.teltario.newaa.Harness;
import com.teltario.newaa.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import com.teltario.newaa.AppTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import standin.State;

/** Job: the member list, and adding, editing and deleting a member from it. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w400dp-h2000dp")
public class MemberListTest {
    /**
     * Kept as a controller rather than just the activity so tests can call pause().resume() before
     * expecting new rows, and finish() before reading the result code the list set.
     */
    private ActivityController<MemberListActivity> mList;

    @Before
    public void signIn() {
        // Reset comes first so members added, renamed or marked deleted by an earlier test do not
        // leak into this test's two-member start.
        State.get().reset();
        Harness.signIn("owner02");
        ShopManagementActivity shop = Shop.open("Tokyo Gadget Shop");
        shop.findViewById(R.id.cl_member_list).performClick();
        // The click only starts the list through an Intent, and building the activity from that
        // Intent gives it whatever extras the shop screen put there.
        Intent open = Harness.nextStarted();
        mList = Robolectric.buildActivity(MemberListActivity.class, open).setup();
        // Guards every test: row 0 is Hana Sato and row 1 is Kenji Ito, which openSheet(1) and the
        // edit and delete checks rely on.
        assertEquals("[Hana Sato, Kenji Ito]", names(2).toString());
    }

    @Test
    public void addsMember() {
        mList.get().findViewById(R.id.bt_add_member).performClick();
        Intent addIntent = Harness.nextStarted();
        MemberAddActivity add = Harness.start(MemberAddActivity.class, addIntent);
        type(add, R.id.et_first_name, "Yuki");
        type(add, R.id.et_last_name, "Mori");
        type(add, R.id.et_email, "yuki@tokyo-gadget.jp");
        type(add, R.id.et_mobile_number, "08055556666");
        add.findViewById(R.id.bt_add).performClick();
        // The add screen confirms with an AlertDialog, and RESULT_OK is checked only after its
        // positive button is pressed and the main looper is idled.
        Harness.waitUntil("added dialog", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());

        // The new account must carry the owner's companyNo, compared through owner02's account,
        // and a mail must have gone to the new address.
        State.Account yuki = State.get().account("yuki@tokyo-gadget.jp");
        assertEquals(State.get().account("owner02").companyNo, yuki.companyNo);
        assertNotNull(State.get().lastMailTo("yuki@tokyo-gadget.jp"));

        // The list started the add screen, so the test hands that screen's RESULT_OK back to the
        // list by hand and then pauses and resumes the list before waiting for three rows.
        shadowOf(mList.get()).receiveResult(addIntent, Activity.RESULT_OK, null);
        mList.pause().resume();
        assertEquals("[Hana Sato, Kenji Ito, Yuki Mori]", names(3).toString());
        // A list that added a member is expected to finish with RESULT_OK.
        mList.get().finish();
        assertEquals(Activity.RESULT_OK, shadowOf(mList.get()).getResultCode());
    }

    @Test
    public void editsMember() {
        // Row 1 is Kenji Ito, whose account is staff02, as the State check after saving shows.
        Dialog sheet = openSheet(1);
        sheet.findViewById(R.id.ll_edit).performClick();
        MemberEditActivity edit = Harness.start(MemberEditActivity.class, Harness.nextStarted());
        EditText first = edit.findViewById(R.id.et_first_name);
        assertEquals("Kenji", first.getText().toString());
        first.setText("Kenta");
        edit.findViewById(R.id.bt_save).performClick();
        // Saving finishes the edit screen, so the test waits for isFinishing rather than for a
        // dialog.
        Harness.waitUntil("edit saved", edit::isFinishing);

        assertEquals("Kenta", State.get().account("staff02").firstName);
        mList.pause().resume();
        // Waiting for Kenta Ito as well as two rows keeps the check from passing on the old list,
        // which also has two rows.
        assertEquals("[Hana Sato, Kenta Ito]", names(2, "Kenta Ito").toString());
    }

    @Test
    public void deletesMember() {
        Dialog sheet = openSheet(1);
        sheet.findViewById(R.id.ll_delete).performClick();
        // No confirm step is taken here: clicking ll_delete alone is expected to drop the row.
        Harness.waitUntil("one member left", () -> names().size() == 1);

        assertEquals("[Hana Sato]", names().toString());
        assertEquals(mList.get().getString(R.string.shop_member_deleted), ShadowToast.getTextOfLatestToast());
        // The account stays in State; only its status changes to N.
        assertEquals("N", State.get().account("staff02").status);
        mList.get().finish();
        assertEquals(Activity.RESULT_OK, shadowOf(mList.get()).getResultCode());
    }

    /**
     * row is the RecyclerView child index counted from 0, so 1 is the second member; the dialog
     * returned is the latest one once it is showing.
     */
    private Dialog openSheet(int row) {
        RecyclerView rv = mList.get().findViewById(R.id.rv_member_list);
        rv.getChildAt(row).performClick();
        Harness.waitUntil("member sheet", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private List<String> names() {
        RecyclerView rv = mList.get().findViewById(R.id.rv_member_list);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) {
            names.add(Shop.text(rv.getChildAt(i), R.id.tv_member_name));
        }
        return names;
    }

    private List<String> names(int count) {
        return names(count, null);
    }

    /** The names once count rows (one of them the given name, if any) are shown. */
    private List<String> names(int count, String with) {
        // Calls names() afresh on each check so the condition sees rows bound after the wait
        // began, and a null with skips the name test. For example, names(2, "Kenta Ito") holds
        // only once exactly two rows are shown and one of them reads Kenta Ito.
        Harness.waitUntil(count + " members", () -> names().size() == count && (with == null || names().contains(with)));
        return names();
    }
}
