/*
 * Tests the product detail screen and the viewing history it feeds. open and intent build the
 * start intent from an id, a name, a picture URL under the newaa.server property and a
 * where-to-buy value. overview polls the WebView until the HTML is loaded. One test checks the
 * tabs, the Taiwan overview, pictures and specs, the where-to-buy link, and then the history
 * dialog on ProductLineActivity, newest first. The other destroys the screen before answers arrive
 * and expects no dialog to be left showing.
 */
package com.teltario.newaa.productinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.teltario.newaa.Harness;
import com.teltario.newaa.R;
import com.teltario.newaa.webservice.item.productinfo.ProductItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.teltario.newaa.AppTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import standin.State;

/** Job: a product's overview, pictures and specs; the product joins the viewing history the grids' toolbar shows. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w400dp-h2000dp")
public class ProductDetailTest {
    @Before
    public void signIn() {
        State.get().reset();
        Harness.signIn("dealer01");
    }

    /**
     * Shared with ProductRulesTest, which opens other products through it.
     */
    static ProductDetailActivity open(String hashedId, String name, String whereToBuy) {
        return Harness.start(ProductDetailActivity.class, intent(hashedId, name, whereToBuy));
    }

    private static Intent intent(String hashedId, String name, String whereToBuy) {
        // The picture URL is the newaa.server system property followed by a path built from the
        // id. "type" 0 pairs with the fieldTags row 0 keys, while search results use type 1 with
        // row 1 keys.
        return new Intent(RuntimeEnvironment.getApplication(), ProductDetailActivity.class)
                .putExtra(ProductItem.fieldTags[0][0], hashedId)
                .putExtra(ProductItem.fieldTags[0][1], name)
                .putExtra(ProductItem.fieldTags[0][2], System.getProperty("newaa.server") + "www.teltario.com/media/" + hashedId + "/0.png")
                .putExtra(ProductItem.fieldTags[0][3], whereToBuy)
                .putExtra("type", 0);
    }

    static String overview(ProductDetailActivity a) {
        WebView web = a.findViewById(R.id.webview);
        // The overview loads asynchronously, so this waits for the first loadDataWithBaseURL
        // before returning its data.
        Harness.waitUntil("overview", () -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        return shadowOf(web).getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void tabsAndHistory() {
        ProductDetailActivity a = open("P1001", "Notebook X15", "1");
        assertEquals("Notebook X15", ((TextView) a.findViewById(R.id.product_name)).getText().toString());
        TabLayout tabs = a.findViewById(R.id.ty_tabs);
        // The three tab titles are joined with spaces so one assertion checks their order.
        assertEquals("Overview Pictures Specifications", tabs.getTabAt(0).getText() + " " + tabs.getTabAt(1).getText()
                + " " + tabs.getTabAt(2).getText());
        // A where-to-buy value of "1" leaves the button visible.
        assertEquals(View.VISIBLE, a.findViewById(R.id.where_to_buy).getVisibility());

        // Taiwan has its own overview and specs for this product
        assertTrue(overview(a).contains("Taiwan edition with a Zhuyin keyboard."));
        RecyclerView pictures = a.findViewById(R.id.picture_list);
        // The adapter is set once the pictures arrive; the wait ends when it holds three.
        Harness.waitUntil("3 pictures", () -> pictures.getAdapter() != null && pictures.getAdapter().getItemCount() == 3);
        ViewGroup specs = a.findViewById(R.id.root);
        // The specs container gets two rows, and row 1 holds the Keyboard entry.
        Harness.waitUntil("specs", () -> specs.getChildCount() == 2);
        assertEquals("Keyboard:", ((TextView) specs.getChildAt(1).findViewById(R.id.title)).getText().toString());
        assertEquals("Zhuyin / English", ((TextView) specs.getChildAt(1).findViewById(R.id.content)).getText().toString());
        // The progress bar goes away once the main picture is loaded, and the history checked
        // below needs that.
        Harness.waitUntil("picture loaded", () -> a.findViewById(R.id.pb).getVisibility() == View.GONE);

        a.findViewById(R.id.where_to_buy).performClick();
        assertEquals("P1001", Harness.nextStarted().getStringExtra(ProductItem.fieldTags[0][0]));

        // Opening a second product puts it at the head of the history.
        open("P1006", "Monitor M27", "1");
        ProductLineActivity lines = Harness.start(ProductLineActivity.class);
        // Running pending main-looper tasks lets the toolbar menu be set up before its history
        // item is triggered.
        shadowOf(Looper.getMainLooper()).idle();
        ((Toolbar) lines.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.history, 0);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        RecyclerView list = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.product_history_list);
        Harness.waitUntil("history", () -> list.getChildCount() >= 2);
        // newest first
        assertEquals("Monitor M27", Products.names(list).get(0));
        assertEquals("Notebook X15", Products.names(list).get(1));

        // Child 1 is the older entry, Notebook X15. Tapping it reopens that product with type 0
        // and the stored picture bytes.
        list.getChildAt(1).performClick();
        Intent again = Harness.nextStarted();
        assertEquals("P1001", again.getStringExtra(ProductItem.fieldTags[0][0]));
        assertEquals(0, again.getIntExtra("type", -1));
        assertTrue(again.getByteArrayExtra("image").length > 0);
    }

    @Test
    public void leavingBeforeTheAnswersComeIsQuiet() {
        // the server answers only once the user has left
        synchronized (State.get()) {
            // Setup through destroy all happen while this test holds the State monitor, so the
            // answers come only after the block ends.
            Robolectric.buildActivity(ProductDetailActivity.class, intent("P1001", "Notebook X15", "1"))
                    .setup().pause().stop().destroy();
        }
        // The test passes when no shown dialog is still showing, meaning late answers raised no
        // dialog on the destroyed screen.
        Harness.waitUntil("the answers", () -> ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
    }
}
