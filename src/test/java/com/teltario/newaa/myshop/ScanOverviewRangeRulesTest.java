/*
 * Checks the scan overview's range dialog by choosing ranges through ScanOverviewTest.chooseRange
 * and then reading the message of the latest AlertDialog. The default three product lines are
 * awaited first, so the dialog checks do not overlap the first load.
 */
package com.teltario.newaa.myshop;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.teltario.newaa.Harness;
import com.teltario.newaa.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.teltario.newaa.AppTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.State;

/** Rules of the chosen range: at most 366 days, start not after end; a refused range keeps the table. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w400dp-h2000dp")
public class ScanOverviewRangeRulesTest {
    @Before
    public void signIn() {
        State.get().reset();
        Harness.signIn("owner02");
    }

    @Test
    public void refusesLongAndReversedRanges() {
        ScanOverviewShopActivity a = Harness.start(ScanOverviewShopActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ScanOverviewShopActivity.class));
        ScanOverviewTest.tables(a, 3);

        // 2023/1/1 to 2024/1/1 is 365 days, and two more reach 2024/1/3, giving 367, which is
        // above 366 and so draws the maximum-days message.
        ScanOverviewTest.chooseRange(a, "2023/1/1", "2024/1/3");
        assertEquals(a.getString(R.string.shop_scan_date_maximum_days), message());

        // The start is one day after the end, which draws the duration message rather than the
        // maximum-days one.
        ScanOverviewTest.chooseRange(a, "2024/3/2", "2024/3/1");
        assertEquals(a.getString(R.string.err_date_duration), message());

        // a leap year's whole year is 366 days and allowed; nothing was scanned then
        ScanOverviewTest.chooseRange(a, "2020/1/1", "2021/1/1");
        // An accepted range is shown on the label in the same yyyy/M/d form it was typed in.
        assertEquals("2020/1/1 - 2021/1/1", Shop.text(a, R.id.tv_date_range));
        androidx.recyclerview.widget.RecyclerView members = a.findViewById(R.id.recycler_view);
        Harness.waitUntil("empty table", () -> members.getChildCount() == 0);
    }

    /**
     * Returns null when no AlertDialog has been shown yet, so an assert against it fails on a null
     * message rather than throwing.
     */
    private static String message() {
        return ShadowAlertDialog.getLatestAlertDialog() == null ? null
                : org.robolectric.Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }
}
