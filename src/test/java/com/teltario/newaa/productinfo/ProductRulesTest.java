/*
 * Checks the fallbacks the product screens rely on. A line without categories lists its hot
 * products. A missing Taiwan overview or specs fall back to the global ones, and a too-short
 * overview falls back to the special one. A search with no hits shows a toast, and dealers for a
 * device located abroad come from the global site, seen as map markers.
 */
package com.teltario.newaa.productinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.teltario.newaa.Harness;
import com.teltario.newaa.R;
import com.teltario.newaa.webservice.item.productinfo.ProductItem;
import com.teltario.newaa.webservice.item.productinfo.ProductLineItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.teltario.newaa.AppTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import standin.State;

/** The fallbacks the product screens rest on: hot products, the global site, the special overview. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w400dp-h2000dp")
public class ProductRulesTest {
    @Before
    public void signIn() {
        State.get().reset();
        Harness.signIn("dealer01");
    }

    @Test
    public void lineWithoutCategoriesShowsItsHotProducts() {
        // The level-2 screen is started directly, with the name and id of the Gaming Laptops line.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProductByLevel2IDActivity.class)
                .putExtra(ProductLineItem.fieldTags[2], "Gaming Laptops")
                .putExtra(ProductLineItem.fieldTags[1], "102");
        ProductByLevel2IDActivity a = Harness.start(ProductByLevel2IDActivity.class, intent);
        // the G18 is not sold in Taiwan
        assertEquals(Arrays.asList("Gaming Laptop G16"), Products.grid(a, 1));

        Products.click(a, "Gaming Laptop G16");
        Intent detail = Harness.nextStarted();
        // The started intent carries the hot product's id, name and where-to-buy value under the
        // row 0 keys.
        assertEquals("P1004", detail.getStringExtra(ProductItem.fieldTags[0][0]));
        assertEquals("Gaming Laptop G16", detail.getStringExtra(ProductItem.fieldTags[0][1]));
        assertEquals("1", detail.getStringExtra(ProductItem.fieldTags[0][3]));
    }

    @Test
    public void overviewFallsBackToGlobalAndToSpecial() {
        // no Taiwan overview or specs of its own: the global ones
        ProductDetailActivity slim = ProductDetailTest.open("P1002", "Notebook X13 Slim", "1");
        // P1002 has no Taiwan overview, so the global HTML is shown.
        assertTrue(ProductDetailTest.overview(slim).contains("The Notebook X13 Slim at a glance"));
        ViewGroup specs = slim.findViewById(R.id.root);
        Harness.waitUntil("global specs", () -> specs.getChildCount() == 2);
        // Row 0 of the global specs holds the product name.
        assertEquals("Notebook X13 Slim", ((TextView) specs.getChildAt(0).findViewById(R.id.content)).getText().toString());
        // business overview too short: the special one
        assertTrue(ProductDetailTest.overview(ProductDetailTest.open("P1003", "Notebook B14 Business", "1"))
                .contains("Fleet management and a three-year on-site warranty."));
    }

    @Test
    public void searchWithoutResultSaysSo() {
        // The no-result text is read from the result screen's own resources before the wait.
        String noResult = ProductSearchTest.search("tablet").getString(R.string.msg_no_result);
        // The toast appears after the empty answer, so the test polls for it.
        Harness.waitUntil("no-result toast", () -> noResult.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void dealersAbroadComeFromTheGlobalSite() throws Exception {
        WhereToBuyTest.deviceAt(35.6990, 139.7740);   // Tokyo
        WheretoBuyActivity a = WhereToBuyTest.open("P1001");
        // Maps.ready hands the activity a map that records markers, since no real map can draw
        // here.
        Maps map = Maps.ready(a);
        a.findViewById(R.id.locate_btn).performClick();
        // The wait ends at one titled marker, the Tokyo dealer from the global site.
        Harness.waitUntil("dealer marker", () -> map.titles().size() == 1);
        assertEquals(Arrays.asList("Akihabara PC"), map.titles());
    }
}
