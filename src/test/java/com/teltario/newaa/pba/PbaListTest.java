package com.teltario.newaa.pba;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ExpandableListView;
import android.widget.TextView;

import com.teltario.newaa.Harness;
import com.teltario.newaa.R;
import com.teltario.newaa.database.NewAADatabase;
import com.teltario.newaa.util.Util;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.teltario.newaa.AppTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

import standin.State;

/** Job: the PBA records of the last half year, grouped by day, each opening to serials, customer and photos. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w400dp-h3000dp")
public class PbaListTest {
    @Before
    public void signIn() {
        State.get().reset();
        Harness.signIn("dealer01");
    }

    @Test
    public void recordsGroupedByDayAndExpandable() throws Exception {
        PBAListActivity a = Harness.start(PBAListActivity.class);
        // headers and records of 3 and 40 days ago; the one of 250 days ago is out of range
        ExpandableListView list = Pba.list(a, 4);
        String day = Util.getDateFromTimeStamp(System.currentTimeMillis() - 3 * 24 * 60 * 60 * 1000L);
        assertEquals(day, ((TextView) list.getChildAt(0).findViewById(R.id.tv_PBA_date)).getText().toString());
        assertEquals("2", ((TextView) list.getChildAt(1).findViewById(R.id.tv_ProductNumProfile)).getText().toString());

        List<String> rows = Pba.expand(list, 1);
        assertEquals("Notebook X15 PBA50010001", rows.get(0));
        assertEquals("Monitor M27 PBA50010002", rows.get(1));
        assertEquals("Alice Wu 0911222333", rows.get(2));
        assertEquals(1, Pba.photos(list).getChildCount());

        // kept for offline use (Room is read off the main thread)
        String[] cached = new String[1];
        Thread reader = new Thread(() -> cached[0] = NewAADatabase.getInstance(a).getOfflineDao().getOfflineData("pba/dealer01"));
        reader.start();
        reader.join();
        assertTrue(cached[0].contains("Alice Wu"));
    }
}
