/*
 * Opens account settings for dealer01, waits for the list adapter and switches 2FA from off to on.
 * The server account then has enabled2FA set, a confirmation dialog shows, and the comment line
 * gains a last-modified value.
 */
package com.teltario.newaa.account;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.teltario.newaa.Harness;
import com.teltario.newaa.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.teltario.newaa.AppTestRunner;

import standin.State;

/** Job: account settings show the 2FA row from UserApi.getSelf; switching it is stored. */
@RunWith(AppTestRunner.class)
public class AccountSettingsTest {
    @Before
    public void setUp() {
        State.get().reset();
        Harness.signIn("dealer01");
    }

    /**
     * Measuring at 1080 wide and up to 1920 high, then laying out, makes the list create its child
     * views; without this, getChildAt(0) would find nothing. The 2FA row is taken as child 0.
     */
    private static SwitchCompat twoFactorSwitch(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        return list.getChildAt(0).findViewById(R.id.switch_2fa);
    }

    @Test
    public void switchingTwoFactorOnIsStoredAndShown() {
        AccountSettingsActivity activity = Harness.start(AccountSettingsActivity.class);
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        Harness.waitUntil("2FA row", () -> list.getAdapter() != null);
        SwitchCompat twoFactor = twoFactorSwitch(list);
        assertFalse(twoFactor.isChecked());
        assertTrue(twoFactor.isEnabled());

        twoFactor.performClick();
        Harness.waitUntil("updated dialog", () -> Dialogs.shows(activity.getString(R.string.mfa_setting_has_been_updated)));
        assertTrue(State.get().account("dealer01").enabled2FA);

        TextView comment = activity.findViewById(R.id.textViewComment);
        String lastModified = activity.getString(R.string.mfa_last_modified_datetime);
        // Requiring the text to be longer than the label alone proves that something was appended
        // after it.
        Harness.waitUntil("last-modified line", () -> comment.getText().toString().startsWith(lastModified)
                && comment.getText().length() > lastModified.length());
        // The switch is fetched again after a fresh layout rather than reusing the earlier
        // reference, so the rebound row is what gets checked.
        assertTrue(twoFactorSwitch(list).isChecked());
    }
}
