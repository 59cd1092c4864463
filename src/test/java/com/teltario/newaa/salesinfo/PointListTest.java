/*
 * Registers one NB-15 for dealer01 on the server, then opens the point list page of the sales
 * screen and checks its eight rows. Each product (Mobile, Notebook, Desktop) has a header followed
 * by its models and their points. Only NB-15 carries the HOT mark and its notice.
 */
package com.teltario.newaa.salesinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.recyclerview.widget.RecyclerView;

import com.teltario.newaa.Harness;
import com.teltario.newaa.R;
import com.teltario.newaa.SaleInfoActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.teltario.newaa.AppTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

import standin.State;

/** Job: point list - the models with their points by product, the hot product marked. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w400dp-h2000dp")
public class PointListTest {
    @Before
    public void signIn() {
        State.get().reset();
        Harness.signIn("dealer01");
    }

    @Test
    public void modelsByProductWithPointsAndHotMark() {
        // the most registered model of the quarter is the hot one
        Sales.registered("H7NXBZ012345", "A1B2", "Notebook", "NB-15", 100);

        SaleInfoActivity a = Harness.start(SaleInfoActivity.class);
        // Page 1 of the pager is the point list.
        Sales.pager(a).setCurrentItem(1);
        RecyclerView points = a.findViewById(R.id.pointList);
        // Eight rows: three product headers and five models.
        Harness.waitUntil("the point list", () -> Sales.rows(points).size() == 8);
        List<String> rows = Sales.rows(points);
        assertEquals("Mobile", rows.get(0));
        // Rows are compared by prefix and suffix because Sales.rows joins every visible TextView
        // of a card, and the middle fields are not checked.
        assertTrue(rows.get(1), rows.get(1).startsWith("PH-10(S8/8G/256G)|Point: 200|"));
        assertTrue(rows.get(2), rows.get(2).startsWith("PH-10(S8/12G/512G)|Point: 220|"));
        assertEquals("Notebook", rows.get(3));
        assertTrue(rows.get(4), rows.get(4).startsWith("NB-15|HOT|Point: 100|"));
        assertTrue(rows.get(4), rows.get(4).endsWith("|i5/16G/512G|Notice: Most registered model this quarter"));
        assertTrue(rows.get(5), rows.get(5).startsWith("NB-14 Pro|Point: 150|"));
        assertEquals("Desktop", rows.get(6));
        assertTrue(rows.get(7), rows.get(7).startsWith("DT-5|Point: 80|"));
    }
}
