/*
 * Drives the photo path from list to viewer. It waits for the four list rows, expands list
 * position 1, taps the first photo there and follows the started intent into ShowImageActivity.
 * The viewer's pager must hold one page, sit on index 0 and show a PhotoView.
 */
package com.teltario.newaa.pba;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ExpandableListView;

import com.github.chrisbanes.photoview.PhotoView;
import com.teltario.newaa.Harness;
import com.teltario.newaa.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.teltario.newaa.AppTestRunner;
import org.robolectric.annotation.Config;

import standin.State;

/** Job: a tapped record photo opens full screen in the zoomable pager. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w400dp-h3000dp")
public class PbaPhotoTest {
    @Before
    public void signIn() {
        State.get().reset();
        Harness.signIn("dealer01");
    }

    @Test
    public void photoOpensInPager() {
        PBAListActivity a = Harness.start(PBAListActivity.class);
        ExpandableListView list = Pba.list(a, 4);
        Pba.expand(list, 1);
        // The expanded record has a single photo, so child 0 of the photo container is the only
        // cell to tap.
        Pba.photos(list).getChildAt(0).performClick();
        Intent show = Harness.nextStarted();
        assertEquals(ShowImageActivity.class.getName(), show.getComponent().getClassName());

        ShowImageActivity s = Harness.start(ShowImageActivity.class, show);
        ViewPagerFixed pager = s.findViewById(R.id.view_pager);
        // With one photo the adapter counts one page, and the pager opens on index 0, the tapped
        // photo.
        assertEquals(1, pager.getAdapter().getCount());
        assertEquals(0, pager.getCurrentItem());
        // Child 0 must be a PhotoView, the zoomable view the pager pages through.
        assertTrue(pager.getChildAt(0) instanceof PhotoView);
    }
}
