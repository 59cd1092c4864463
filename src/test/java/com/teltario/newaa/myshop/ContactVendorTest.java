/*
 * Checks that for dealer01, whose shop is in Taiwan, the shop screen's edit menu starts a SENDTO
 * mail intent instead of the company editor. The mailto URI must carry the country, app, platform
 * and login id.
 */
package com.teltario.newaa.myshop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.teltario.newaa.Harness;
import com.teltario.newaa.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.teltario.newaa.AppTestRunner;
import org.robolectric.annotation.Config;

import standin.State;

/** Job: a shop in Taiwan contacts the vendor from the shop menu instead of editing. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w400dp-h2000dp")
public class ContactVendorTest {
    @Before
    public void signIn() {
        State.get().reset();
        Harness.signIn("dealer01");
    }

    @Test
    public void menuOpensMailToVendor() {
        ShopManagementActivity a = Shop.open("Demo Computer Store");
        shadowOf(a).clickMenuItem(R.id.edit);

        Intent mail = Harness.nextStarted();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // The URI is passed as the failure message, so a mismatch shows what was actually built.
        assertTrue(mail.getDataString(), mail.getDataString().startsWith("mailto:"));
        assertTrue(mail.getDataString(), mail.getDataString().contains("[TW][NewAA][Android] ID: dealer01"));
    }
}
