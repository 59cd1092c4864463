/*
 * Signs in as owner02, opens the shop screen through Shop.open, and checks the company and owner
 * details, this month's counts and the picture carousel. The carousel check ends at its right
 * arrow, which starts ShowImageActivity at a position, while the app instance holds the picture
 * list.
 */
package com.teltario.newaa.myshop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.teltario.newaa.Harness;
import com.teltario.newaa.IChannelApp;
import com.teltario.newaa.R;
import com.teltario.newaa.pba.ShowImageActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.teltario.newaa.AppTestRunner;
import org.robolectric.annotation.Config;

import standin.State;

/** Job: the shop overview with company and owner details, counts and the picture carousel. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w400dp-h2000dp")
public class ShopOverviewTest {
    @Before
    public void signIn() {
        State.get().reset();
        Harness.signIn("owner02");
    }

    @Test
    public void showsCompanyOwnerCountsAndPictures() {
        ShopManagementActivity a = Shop.open("Tokyo Gadget Shop");
        // The carousel is expected to lay out a single child even though two pictures exist.
        RecyclerView images = a.findViewById(R.id.rv_company_images);
        // this month: 4 serial numbers of the 2 members; both pictures fetched one by one
        Harness.waitUntil("counts and pictures", () -> "4".equals(Shop.text(a, R.id.tv_sn_count))
                && "2".equals(Shop.text(a, R.id.tv_member_count))
                && images.getAdapter() != null && images.getChildCount() == 1);

        assertEquals("Tokyo/Shinjuku", Shop.text(a, R.id.tv_city));
        assertEquals("1-1 Nishi-Shinjuku", Shop.text(a, R.id.tv_address));
        // Only membership is checked, so other rows of the company info may be present in any
        // order.
        assertTrue(Shop.rows(a.findViewById(R.id.rv_company_info)).contains("Business Model=Retailer"));
        assertEquals("[First Name=Hana, Last Name=Sato, Email=owner02@tokyo-gadget.jp, Mobile=08011112222]",
                Shop.rows(a.findViewById(R.id.rv_owner_info)).toString());

        View row = images.getChildAt(0);
        // On the first of two pictures the right arrow is shown.
        assertEquals(View.VISIBLE, row.findViewById(R.id.iv_right).getVisibility());
        row.findViewById(R.id.iv_right).performClick();
        Intent show = Harness.nextStarted();
        assertEquals(ShowImageActivity.class.getName(), show.getComponent().getClassName());
        // One step right from position 0 gives POSITION 1; the extra is read as a Serializable and
        // compared with an Integer.
        assertEquals(1, show.getExtras().getSerializable("POSITION"));
        // Both carousel pictures are in the app instance's image list.
        assertEquals(2, IChannelApp.getInstance().getImageList().size());
    }
}
