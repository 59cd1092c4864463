package com.teltario.newaa.home;

import androidx.recyclerview.widget.RecyclerView;

import com.teltario.newaa.Harness;
import com.teltario.newaa.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import com.teltario.newaa.AppTestRunner;
import org.robolectric.android.controller.ActivityController;

import standin.State;

/**
 * Job: the unread-news count. The code hands a count above 0 to showNewsRedDot, which redraws
 * the function grid (the grid has no news entry and the news tile no badge, so no number shows).
 */
@RunWith(AppTestRunner.class)
public class UnreadNewsTest {
    @Before
    public void setUp() {
        State.get().reset();
        Harness.signIn("dealer01");
    }

    @Test
    public void unreadNewsRedrawTheGridOnResume() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        RecyclerView grid = controller.get().findViewById(R.id.rv_menu);
        Harness.waitUntil("approved grid", () -> grid.getAdapter().getItemCount() == 10);
        boolean[] redrawn = {false};
        grid.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                redrawn[0] = true;
            }
        });

        controller.pause().resume();

        // the stand-in server holds four news of Taiwan that dealer01 has not opened
        Harness.waitUntil("grid redrawn for the unread news", () -> redrawn[0]);
    }
}
