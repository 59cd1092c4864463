/*
 * Walks dealer01 from the news types to one type's item list and into an item's detail, checking
 * titles, pins and the detail's date. The unread count is read through NewsUnreadApi rather than
 * from the screen, and it goes from 4 to 3 once the detail is open. The static unread and texts
 * helpers are also used by NewsNotificationTest.
 */
package com.teltario.newaa.news;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.teltario.newaa.Harness;
import com.teltario.newaa.R;
import com.teltario.newaa.webservice.ApiUtils;
import com.teltario.newaa.webservice.api.news.NewsUnreadApi;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.teltario.newaa.AppTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import standin.State;

/** Job: news types, a type's list and an item's detail; opening an item lowers the unread count. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w400dp-h2000dp")
public class NewsTest {
    @Before
    public void signIn() {
        State.get().reset();
        Harness.signIn("dealer01");
    }

    @Test
    public void typesListDetailAndSeen() throws Exception {
        NewsTypeActivity types = Harness.start(NewsTypeActivity.class);
        RecyclerView typeList = types.findViewById(R.id.rc_news_category);
        // Two types are expected, shown in this order with Promotions first.
        Harness.waitUntil("news types", () -> typeList.getChildCount() == 2);
        assertEquals("[Promotions, Product news]", texts(typeList, R.id.tv_title).toString());
        // Read before any item is opened, so 4 is the starting unread count.
        assertEquals(4, unread(types));

        // Opens Promotions, whose two items are checked next.
        typeList.getChildAt(0).performClick();
        NewsListActivity list = Harness.start(NewsListActivity.class, Harness.nextStarted());
        RecyclerView items = list.findViewById(R.id.rc_news_list);
        Harness.waitUntil("news of the type", () -> items.getChildCount() == 2);
        assertEquals("[Double points in June, Summer sales kit]", texts(items, R.id.tv_title).toString());
        // the pinned item shows its pin
        assertEquals(View.VISIBLE, items.getChildAt(0).findViewById(R.id.iv_pin).getVisibility());
        // Only the first item is pinned; the second hides its pin with GONE, not INVISIBLE.
        assertEquals(View.GONE, items.getChildAt(1).findViewById(R.id.iv_pin).getVisibility());

        items.getChildAt(1).performClick();
        Intent open = Harness.nextStarted();
        NewsDetailActivity detail = Harness.start(NewsDetailActivity.class, open);
        TextView title = detail.findViewById(R.id.tv_news_title);
        Harness.waitUntil("detail", () -> "Summer sales kit".equals(title.getText().toString()));
        // The date is shown as yyyy/MM/dd HH:mm:ss, with month and day zero-padded.
        assertEquals("2024/05/25 16:00:00", ((TextView) detail.findViewById(R.id.tv_news_date)).getText().toString());

        // Opening one unread item takes the count from 4 to 3.
        Harness.waitUntil("unread count lowered", () -> unread(detail) == 3);
    }

    static int unread(android.content.Context context) {
        try {
            // Calls the unread API synchronously for dealer01 with TW; the returned Object is cast
            // to int, so a result that is not an Integer fails with a ClassCastException.
            return (int) ApiUtils.getObjectFromApi(new NewsUnreadApi(context, "dealer01", "TW"));
        } catch (Exception e) {
            // Wraps any failure in an AssertionError so callers, some of them inside waitUntil
            // lambdas, need no throws clause.
            throw new AssertionError(e);
        }
    }

    /**
     * Reads the given TextView of each laid-out row in child order.
     */
    static List<String> texts(RecyclerView rv, int id) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) {
            texts.add(((TextView) rv.getChildAt(i).findViewById(id)).getText().toString());
        }
        return texts;
    }
}
