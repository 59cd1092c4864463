/*
 * Checks what home shows for dealer01 once the server answers: the company name, the point
 * balance, the banners and the bonus program cards. It also checks that tapping a banner opens all
 * the pictures at that position. Claiming a reached program should add its points, show a toast,
 * mark the card and set the flag on the server. Each test resets server state, and the views are
 * awaited because they fill asynchronously.
 */
package com.teltario.newaa.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.teltario.newaa.Harness;
import com.teltario.newaa.R;
import com.teltario.newaa.pba.ShowImageActivity;
import com.teltario.newaa.webservice.item.register.ImageItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.teltario.newaa.AppTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import standin.State;

/** Job: company name, banners, bonus programs and the point balance on the home screen. */
@RunWith(AppTestRunner.class)
public class DashboardTest {
    private MainActivity home;

    @Before
    public void setUp() {
        State.get().reset();
        home = Home.signedIn("dealer01");
    }

    @Test
    public void showsCompanyPointsBannersAndPrograms() {
        TextView company = home.findViewById(R.id.tv_company_name);
        TextView points = home.findViewById(R.id.tv_available_point);
        RecyclerView banners = home.findViewById(R.id.rv_edm);
        RecyclerView programs = home.findViewById(R.id.rv_incremental_target);
        // The balance is shown grouped, as 1,950, and every part is awaited together before any
        // count is asserted.
        Harness.waitUntil("dashboard filled", () -> "Demo Computer Store".contentEquals(company.getText())
                && "1,950".contentEquals(points.getText())
                && banners.getAdapter() != null && banners.getChildCount() > 0
                && programs.getChildCount() > 0);

        // the dealer owner sees the two banners for everyone and the one for owners
        assertEquals(3, banners.getAdapter().getItemCount());
        // four programs, two to a page
        assertEquals(2, programs.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, home.findViewById(R.id.cl_incremental_target).getVisibility());
        View first = programs.getChildAt(0);
        assertEquals("Notebook sprint", Home.text(first, R.id.tv_program_name_1));
        // The claim label breaks onto a second line.
        assertEquals("Get\n100 points", Home.text(first, R.id.tv_get_point_1));
        // The progress in the second half of the first card reads reached over target, 5 of 10.
        assertEquals("5 / 10", Home.text(first, R.id.tv_set_value_2));
    }

    @Test
    public void bannerTapOpensTheFullPictures() {
        RecyclerView banners = home.findViewById(R.id.rv_edm);
        Harness.waitUntil("banners", () -> banners.getChildCount() > 0);

        banners.getChildAt(0).findViewById(R.id.iv_pic).performClick();

        Intent intent = Home.take(ShowImageActivity.class);
        // The Serializable extra is cast unchecked; it holds every banner, 3 here, not only the
        // tapped one.
        List<ImageItem> images = (List<ImageItem>) intent.getSerializableExtra("URL");
        assertEquals(3, images.size());
        assertEquals("C", images.get(0).getAttribute1());
        // POSITION is the index of the tapped banner, the first here.
        assertEquals(0, intent.getIntExtra("POSITION", -1));
    }

    @Test
    public void claimingReachedProgramAddsItsPoints() {
        RecyclerView programs = home.findViewById(R.id.rv_incremental_target);
        TextView points = home.findViewById(R.id.tv_available_point);
        // The starting balance is awaited so that the later value, 1,950 + 100 = 2,050, shows
        // exactly one claim.
        Harness.waitUntil("programs and points", () -> programs.getChildCount() > 0 && "1,950".contentEquals(points.getText()));

        programs.getChildAt(0).findViewById(R.id.tv_get_point_1).performClick();

        Harness.waitUntil("congratulations", () -> "Congratulations! You got 100 points.".equals(ShadowToast.getTextOfLatestToast()));
        // The balance and the card's label are refreshed separately, so both are awaited.
        Harness.waitUntil("balance and card updated", () -> "2,050".contentEquals(points.getText())
                && "Completed".equals(Home.text(programs.getChildAt(0), R.id.tv_get_point_1)));
        synchronized (State.get()) {
            assertTrue(State.get().home.progress.get("dealer01").get(State.get().home.programs.get(0).programId).received);
        }
    }
}
