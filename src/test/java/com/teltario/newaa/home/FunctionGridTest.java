/*
 * Checks that the home grid is built from the functions the server approves for the signed-in
 * role. Every grid cell, the three tiles and the toolbar's shop icon must start its screen or
 * intent. opens clicks a cell by its label and takes the matching started intent. Entries without
 * a component, the mail and the official site, are matched by action instead. The sales01 account
 * should get one cell fewer and no shop icon.
 */
package com.teltario.newaa.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ImageButton;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.teltario.newaa.Harness;
import com.teltario.newaa.R;
import com.teltario.newaa.SaleInfoActivity;
import com.teltario.newaa.WebViewActivity;
import com.teltario.newaa.community.CommunityActivity;
import com.teltario.newaa.mypoint.PointDashboardActivity;
import com.teltario.newaa.myshop.ShopManagementActivity;
import com.teltario.newaa.news.NewsTypeActivity;
import com.teltario.newaa.pba.PBAListActivity;
import com.teltario.newaa.redeem.RedeemActivity;
import com.teltario.newaa.repair.RMAQueryActivity;
import com.teltario.newaa.scanbarcode.ScanBarcodeActivity;
import com.teltario.newaa.scanit.ScanItActivity;
import com.teltario.newaa.university.UniversityMainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.teltario.newaa.AppTestRunner;

import standin.State;

/** Job: the function grid from the approved functions, the tiles and the shop icon. */
@RunWith(AppTestRunner.class)
public class FunctionGridTest {
    @Before
    public void setUp() {
        State.get().reset();
    }

    @Test
    public void everyEntryOpensItsScreen() {
        MainActivity home = Home.signedIn("dealer01");
        RecyclerView grid = home.findViewById(R.id.rv_menu);
        // The grid is awaited until it has ten cells including Deal registration, because approved
        // functions arrive after the default cells.
        Harness.waitUntil("approved functions on the grid", () -> grid.getChildCount() == 10
                && Home.cell(grid, R.id.name, "Deal registration") != null);

        // Home.take removes each intent it returns, so a later click cannot be satisfied by an
        // earlier start.
        opens(grid, "Scan serial number", ScanBarcodeActivity.class);
        opens(grid, "Sales information", SaleInfoActivity.class);
        opens(grid, "Redeem", RedeemActivity.class);
        Intent deal = opens(grid, "Deal registration", WebViewActivity.class);
        // The deal registration URL ends in the country of the account, TW.
        assertTrue(deal.getStringExtra("URL").endsWith("dealreg.vendor.example/deal-registration?country=TW"));
        // Title carries a string resource id, not text.
        assertEquals(R.string.aa_deal_registration, deal.getIntExtra("Title", 0));
        assertTrue(deal.getBooleanExtra("BackToPreAct", false));
        opens(grid, "PBA", PBAListActivity.class);
        opens(grid, "Repair status", RMAQueryActivity.class);
        Home.cell(grid, R.id.name, "Contact us").performClick();
        // Contact us opens a mailto address through ACTION_SENDTO.
        Intent mail = Home.take("mail", i -> Intent.ACTION_SENDTO.equals(i.getAction()));
        assertTrue(mail.getDataString().startsWith("mailto:"));
        Home.cell(grid, R.id.name, "Official site").performClick();
        Intent site = Home.take("official site", i -> Intent.ACTION_VIEW.equals(i.getAction()));
        assertEquals("http://www.vendor.example", site.getDataString());
        opens(grid, "Community", CommunityActivity.class);
        opens(grid, "Scan it", ScanItActivity.class);

        // The three tiles sit outside the grid and are clicked by view id.
        home.findViewById(R.id.cl_my_point).performClick();
        Home.take(PointDashboardActivity.class);
        home.findViewById(R.id.cl_news).performClick();
        Home.take(NewsTypeActivity.class);
        home.findViewById(R.id.cl_university).performClick();
        Home.take(UniversityMainActivity.class);
        // The shop icon is the toolbar's navigation icon, so the button that draws it is searched
        // for among the toolbar's children.
        View shop = navigationButton(home.findViewById(R.id.toolbar));
        assertNotNull("dealer owner's shop icon", shop);
        shop.performClick();
        Home.take(ShopManagementActivity.class);
    }

    @Test
    public void gridAndShopIconFollowTheRole() {
        MainActivity home = Home.signedIn("sales01");
        RecyclerView grid = home.findViewById(R.id.rv_menu);
        Harness.waitUntil("approved functions on the grid", () -> Home.cell(grid, R.id.name, "Redeem") != null);

        // a dealer sales account is not approved for deal registration and has no shop icon
        assertNull(Home.cell(grid, R.id.name, "Deal registration"));
        // Nine cells against dealer01's ten: only deal registration is missing.
        assertEquals(9, grid.getAdapter().getItemCount());
        assertNull(((Toolbar) home.findViewById(R.id.toolbar)).getNavigationIcon());
    }

    private static Intent opens(RecyclerView grid, String label, Class<?> screen) {
        Home.cell(grid, R.id.name, label).performClick();
        return Home.take(screen);
    }

    /**
     * Compares drawables by identity, so only the ImageButton drawing this exact icon instance
     * matches; null is returned when no child does.
     */
    private static View navigationButton(Toolbar toolbar) {
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            View child = toolbar.getChildAt(i);
            if (child instanceof ImageButton && ((ImageButton) child).getDrawable() == toolbar.getNavigationIcon()) {
                return child;
            }
        }
        return null;
    }
}
