package com.teltario.newaa.home;

import static org.junit.Assert.assertEquals;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.teltario.newaa.Harness;
import com.teltario.newaa.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.teltario.newaa.AppTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.HomeRoutes;
import standin.State;

/** Rules the dashboard rests on: odd program counts, and refusals of the server shown as toasts. */
@RunWith(AppTestRunner.class)
public class DashboardRulesTest {
    @Before
    public void setUp() {
        State.get().reset();
    }

    @Test
    public void oddProgramCountLeavesTheRightCardEmpty() {
        synchronized (State.get()) {
            // Keeping only the first program leaves one card page whose second half has nothing to
            // show.
            State.get().home.programs.subList(1, State.get().home.programs.size()).clear();
        }
        MainActivity home = Home.signedIn("dealer01");
        RecyclerView programs = home.findViewById(R.id.rv_incremental_target);
        Harness.waitUntil("program card", () -> programs.getChildCount() == 1
                && "Notebook sprint".equals(Home.text(programs.getChildAt(0), R.id.tv_program_name_1)));

        // The empty half is INVISIBLE rather than GONE, so the card keeps its width.
        assertEquals(View.INVISIBLE, programs.getChildAt(0).findViewById(R.id.cl_item_2).getVisibility());
    }

    @Test
    public void claimRefusedByTheServerShowsItsMessage() {
        MainActivity home = Home.signedIn("dealer01");
        RecyclerView programs = home.findViewById(R.id.rv_incremental_target);
        Harness.waitUntil("programs", () -> programs.getChildCount() > 0);
        synchronized (State.get()) {
            // claimed meanwhile on another device
            HomeRoutes.Program first = State.get().home.programs.get(0);
            // The flag is set after home has loaded, so the card still offers the claim and the
            // server refuses it.
            State.get().home.progress.get("dealer01").get(first.programId).received = true;
        }

        programs.getChildAt(0).findViewById(R.id.tv_get_point_1).performClick();

        Harness.waitUntil("refusal shown", () ->
                "The points of Notebook sprint were claimed already".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void bannerRefusalShowsItsMessage() {
        // The country pref is written between sign-in and start, so home reads it on start;
        // Home.signedIn would start home too early.
        Harness.signIn("dealer01");
        Home.prefs().edit().putString("countryNo", "99").commit();

        Harness.start(MainActivity.class);

        // The server has no country 99, so the banner request fails with its message.
        Harness.waitUntil("refusal shown", () -> "Country not found".equals(ShadowToast.getTextOfLatestToast()));
    }
}
