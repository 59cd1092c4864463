/*
 * Follows one course from the list to its detail screen and through its test. The row at index 3
 * opens UniversityDetailActivity, whose title, status, preview counter, description HTML and
 * materials are checked. Starting the test opens UniversityWebViewActivity for a result. The
 * WebView runs no page, so the form is posted straight to the loaded URL. Feeding RESULT_OK back
 * to the detail screen then makes it show Passed, and the server State records the course as
 * passed.
 */
package com.teltario.newaa.university;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.teltario.newaa.Harness;
import com.teltario.newaa.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.teltario.newaa.AppTestRunner;
import org.robolectric.annotation.Config;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import standin.State;
import standin.UniversityRoutes;

/** Job: a course's detail (previews, status, description, materials); its test page, after which the course is reloaded. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w400dp-h3000dp")
public class CourseDetailTest {
    @Before
    public void signIn() {
        State.get().reset();
        Harness.signIn("dealer01");
    }

    @Test
    public void detailThenTestThenNewStatus() throws Exception {
        UniversityMainActivity list = Harness.start(UniversityMainActivity.class, CourseListTest.fromHome());
        // The five rows are read first so that the row at index 3 is there before it is clicked.
        Courses.rows(list, 5);
        Courses.page(list).getChildAt(3).performClick();   // Notebook basics

        UniversityDetailActivity detail = Harness.start(UniversityDetailActivity.class, Harness.nextStarted());
        assertEquals("Notebook", detail.getSupportActionBar().getTitle().toString());
        assertEquals("Not started", text(detail, R.id.tv_course_status));
        assertEquals("Notebook basics", text(detail, R.id.tv_course_title));
        assertEquals("1/3", text(detail, R.id.tv_preview_number));
        // The description is HTML, so it is read from the data last loaded into the WebView with a
        // base URL rather than from a text view.
        String desc = shadowOf((WebView) detail.findViewById(R.id.wv_course_desc)).getLastLoadDataWithBaseURL().data;
        assertTrue(desc, desc.contains("<b>notebook</b> offers:<br>screen, battery & weight."));
        RecyclerView materials = detail.findViewById(R.id.rv_material);
        // Materials are waited for before the single row's text is read.
        Harness.waitUntil("materials", () -> materials.getChildCount() == 1);
        assertEquals("Notebook basics handout", ((TextView) materials.getChildAt(0)).getText().toString());

        detail.findViewById(R.id.btn_start_testing).performClick();
        Intent testPage = shadowOf(detail).getNextStartedActivityForResult().intent;
        UniversityWebViewActivity web = Harness.start(UniversityWebViewActivity.class, testPage);
        String url = shadowOf((WebView) web.findViewById(R.id.wv_content)).getLastLoadedUrl();
        assertNotNull(url);
        // the page's form, answered right (the WebView here runs no page)
        assertEquals(200, post(url, "q1=1&q2=0"));
        web.finish();
        // Finishing the web screen must leave RESULT_OK, the code the detail screen receives next.
        assertEquals(Activity.RESULT_OK, shadowOf(web).getResultCode());

        // The result is delivered to the detail screen with no data, and that result is what makes
        // it show the new status.
        shadowOf(detail).receiveResult(testPage, Activity.RESULT_OK, null);
        Harness.waitUntil("new status", () -> "Passed".equals(text(detail, R.id.tv_course_status)));
        // The server State holds PASSED for dealer01's course with id 1.
        assertEquals(UniversityRoutes.PASSED, UniversityRoutes.status(State.get(), "dealer01", 1));
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Posts a URL-encoded UTF-8 form body and returns only the HTTP status code; the response body
     * is never read, and the connection is closed afterwards.
     */
    static int post(String url, String form) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = conn.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        // getResponseCode waits for the reply, so it must come after the body has been written and
        // the stream closed.
        int code = conn.getResponseCode();
        conn.disconnect();
        return code;
    }
}
