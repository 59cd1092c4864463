/*
 * Builds the intent a news notification carries, the OPEN_NEWS_DETAIL action with the item's guid
 * under id, and checks that the package manager resolves it to NewsDetailActivity. Started from
 * that intent, the detail screen shows the item and lowers dealer01's unread count, and Back then
 * starts MainActivity.
 */
package com.teltario.newaa.news;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.widget.TextView;

import com.teltario.newaa.Harness;
import com.teltario.newaa.R;
import com.teltario.newaa.home.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.teltario.newaa.AppTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.State;

/** Job: a news notification (click action and "id" data) opens that item; Back leads home. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w400dp-h2000dp")
public class NewsNotificationTest {
    @Before
    public void signIn() {
        State.get().reset();
        Harness.signIn("dealer01");
    }

    @Test
    public void opensItemOfNotification() {
        // The item at index 1 of State's news; the title awaited below is that item's.
        String guid = State.get().news.get(1).guid;
        Intent push = new Intent("com.teltario.newaa.OPEN_NEWS_DETAIL")
                .setPackage(RuntimeEnvironment.getApplication().getPackageName())
                .putExtra("id", guid);
        // Resolving an implicit intent within the app's own package checks the manifest's intent
        // filter, not just that the class exists.
        ResolveInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(push, 0);
        assertEquals(NewsDetailActivity.class.getName(), target.activityInfo.name);

        // The resolved class is set explicitly so Harness.start builds the same component that the
        // filter matched.
        push.setClassName(RuntimeEnvironment.getApplication(), target.activityInfo.name);
        NewsDetailActivity a = Harness.start(NewsDetailActivity.class, push);
        TextView title = a.findViewById(R.id.tv_news_title);
        Harness.waitUntil("detail", () -> "Firmware update for routers".equals(title.getText().toString()));
        // The unread count for dealer01 starts at 4, as NewsTest shows, and opening this item
        // takes it to 3.
        Harness.waitUntil("seen", () -> NewsTest.unread(a) == 3);

        a.onBackPressed();
        // Back is expected to start MainActivity, which is the next started intent.
        assertEquals(MainActivity.class.getName(), Harness.nextStarted().getComponent().getClassName());
    }
}
