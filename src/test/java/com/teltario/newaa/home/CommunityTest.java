/*
 * Checks that the community screen lists the links of the user's website and opens a tapped link
 * as a view intent. When that website has no links, the screen falls back to the global set.
 * Server state is reset, dealer01 is signed in, and each test starts the screen directly rather
 * than going through home.
 */
package com.teltario.newaa.home;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.teltario.newaa.Harness;
import com.teltario.newaa.R;
import com.teltario.newaa.community.CommunityActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.teltario.newaa.AppTestRunner;

import standin.State;

/** Job: the grid's community entry: the links of the user's website, else the global ones. */
@RunWith(AppTestRunner.class)
public class CommunityTest {
    @Before
    public void setUp() {
        State.get().reset();
        Harness.signIn("dealer01");
    }

    @Test
    public void showsTheWebsitesLinksAndOpensOne() {
        CommunityActivity community = Harness.start(CommunityActivity.class);
        RecyclerView list = community.findViewById(R.id.rv_community);
        // The tw website has two links, so exactly two rows are expected.
        Harness.waitUntil("links", () -> list.getChildCount() == 2);

        Home.cell(list, R.id.tv_name, "YouTube Taiwan").performClick();

        // A link opens with ACTION_VIEW and no component, so the intent is matched by its action.
        Intent intent = Home.take("link opened", i -> Intent.ACTION_VIEW.equals(i.getAction()));
        assertEquals("https://www.youtube.com/vendor-tw", intent.getDataString());
    }

    @Test
    public void websiteWithoutLinksGetsTheGlobalOnes() {
        synchronized (State.get()) {
            // Removing the tw entry on the server forces the fallback; the global set has four
            // links, Instagram among them.
            State.get().home.links.remove("tw");
        }
        CommunityActivity community = Harness.start(CommunityActivity.class);
        RecyclerView list = community.findViewById(R.id.rv_community);

        Harness.waitUntil("global links", () -> list.getChildCount() == 4
                && Home.cell(list, R.id.tv_name, "Instagram") != null);
    }
}
