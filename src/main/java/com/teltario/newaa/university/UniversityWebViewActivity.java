package com.teltario.newaa.university;

import android.app.Activity;

import com.teltario.newaa.WebViewActivity;

/**
 * The course test page. UniversityDetailActivity starts it for a result and reloads the course
 * when it comes back, so leaving the page answers RESULT_OK.
 */
public class UniversityWebViewActivity extends WebViewActivity {

    @Override
    public void finish() {
        setResult(Activity.RESULT_OK);
        super.finish();
    }
}
