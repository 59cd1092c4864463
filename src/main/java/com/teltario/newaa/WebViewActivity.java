package com.teltario.newaa;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.teltario.newaa.util.UiUtil;

/**
 * Shows a web page inside the app. Extras: "URL" the page; "Title" the toolbar title, either a
 * string resource id (int) or the text itself; "BackToPreAct" true makes back return to the
 * calling screen at once instead of first going back through the page history. A new intent
 * delivered to a running instance (single top) loads its URL and title.
 */
public class WebViewActivity extends AppCompatActivity {

    protected WebView mWebView;
    private ProgressBar mProgressBar;
    private boolean mBackToPreAct;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        setupToolbar();
        setupWebView();
        loadIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        loadIntent(intent);
    }

    private void setupToolbar() {
        UiUtil.setFullscreenMode(this);
        Toolbar myToolbar = this.findViewById(R.id.toolbar);
        myToolbar.setTitleTextAppearance(this, R.style.Toolbar_TitleText);
        setSupportActionBar(myToolbar);

        ActionBar actionBar = getSupportActionBar();
        if (null != actionBar) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    private void setupWebView() {
        mProgressBar = findViewById(R.id.pb_webview_loading);
        mWebView = findViewById(R.id.wv_content);
        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        // Links keep opening in this view rather than in an outside browser.
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                mProgressBar.setProgress(newProgress);
                mProgressBar.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
            }
        });
    }

    private void loadIntent(Intent intent) {
        mBackToPreAct = intent.getBooleanExtra("BackToPreAct", false);
        Bundle extras = intent.getExtras();
        Object title = extras == null ? null : extras.get("Title");
        if (title instanceof Integer) {
            setTitle((Integer) title);
        } else if (title instanceof CharSequence) {
            setTitle((CharSequence) title);
        }
        String url = intent.getStringExtra("URL");
        if (url != null) {
            mWebView.loadUrl(url);
        }
    }

    @Override
    public void onBackPressed() {
        if (!mBackToPreAct && mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
