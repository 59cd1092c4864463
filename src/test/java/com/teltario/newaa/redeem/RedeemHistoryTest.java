/*
 * Opens the redeem history as dealer01 and checks that the one redemption held on the server
 * appears under a date header dated fifteen days ago. It also checks the redemption's model,
 * quantity, points and delivered status.
 */
package com.teltario.newaa.redeem;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.teltario.newaa.Harness;
import com.teltario.newaa.R;
import com.teltario.newaa.util.Util;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.teltario.newaa.AppTestRunner;
import org.robolectric.annotation.Config;

import standin.State;

/** Job: redeem history of the last 30 days with a header row per redeem day. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w400dp-h2000dp")
public class RedeemHistoryTest {
    @Before
    public void signIn() {
        State.get().reset();
        Harness.signIn("dealer01");
    }

    @Test
    public void showsTheRedemptionUnderItsDay() {
        RedeemHistoryActivity a = Harness.start(RedeemHistoryActivity.class);
        RecyclerView list = a.findViewById(R.id.rc_redeem_history);
        // Two children: the date header at index 0 and the single redemption at index 1.
        Harness.waitUntil("history", () -> list.getChildCount() == 2);

        // Fifteen days back from now in milliseconds; the L suffix makes the multiplication long,
        // and Util.getDateFromTimeStamp formats it the same way the header row shows it.
        String day = Util.getDateFromTimeStamp(System.currentTimeMillis() - 15 * 24 * 60 * 60 * 1000L);
        assertEquals(day, text(list.getChildAt(0), R.id.tv_redeem_history_date));
        View item = list.getChildAt(1);
        assertEquals("Wireless Mouse M1", text(item, R.id.tv_history_prize_model_name));
        assertEquals("× 1", text(item, R.id.tv_history_prize_qty));
        assertEquals("500", text(item, R.id.tv_history_prize_point));
        assertEquals(a.getString(R.string.redeem_status_delivered), text(item, R.id.tv_history_redeem_status));
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
