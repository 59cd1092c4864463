/*
 * Walks the product catalogue for a Taiwan account, three levels deep. The product lines are
 * checked first, then a line's categories, then a category's products. Each tap starts an intent,
 * and the test uses that intent to start the next screen. The final tap must start
 * ProductDetailActivity carrying the chosen product's id and where-to-buy value.
 */
package com.teltario.newaa.productinfo;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.teltario.newaa.Harness;
import com.teltario.newaa.webservice.item.productinfo.ProductItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.teltario.newaa.AppTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

import standin.State;

/** Job: product lines of the user's region, a line's level-3 categories, a category's products. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w400dp-h2000dp")
public class ProductBrowseTest {
    @Before
    public void signIn() {
        State.get().reset();
        Harness.signIn("dealer01");   // a Taiwan account: the "tw" catalogue
    }

    @Test
    public void linesCategoriesProducts() {
        // Products.grid waits until the grid shows exactly the given number of cells before
        // reading their names.
        ProductLineActivity lines = Harness.start(ProductLineActivity.class);
        // no phone is on sale in Taiwan
        assertEquals(Arrays.asList("Laptops", "Gaming Laptops", "Monitors"), Products.grid(lines, 3));

        // Products.click taps a cell by its name. That cell must be among the grid's current
        // children.
        Products.click(lines, "Laptops");
        ProductByLevel2IDActivity level2 = Harness.start(ProductByLevel2IDActivity.class, Harness.nextStarted());
        // The action bar title comes from the tapped cell, here the line name.
        assertEquals("Laptops", level2.getSupportActionBar().getTitle().toString());
        assertEquals(Arrays.asList("Everyday", "Business"), Products.grid(level2, 2));

        Products.click(level2, "Everyday");
        ProductByLevel3IDActivity level3 = Harness.start(ProductByLevel3IDActivity.class, Harness.nextStarted());
        assertEquals("Everyday", level3.getSupportActionBar().getTitle().toString());
        assertEquals(Arrays.asList("Notebook X15", "Notebook X13 Slim"), Products.grid(level3, 2));

        Products.click(level3, "Notebook X13 Slim");
        Intent detail = Harness.nextStarted();
        assertEquals(ProductDetailActivity.class.getName(), detail.getComponent().getClassName());
        // fieldTags[0][0] carries the product id and fieldTags[0][3] the where-to-buy value, the
        // same keys ProductDetailTest uses to open a product.
        assertEquals("P1002", detail.getStringExtra(ProductItem.fieldTags[0][0]));
        assertEquals("1", detail.getStringExtra(ProductItem.fieldTags[0][3]));
    }
}
