/*
 * Shows an HTML "how it works" page fetched through PBAFetcher. The network is checked each time
 * the screen starts: with a connection the base view is toggled and a fetch begins, and without
 * one only the toggle happens. onFetchDataFinish is the public entry that receives the item; a
 * null item or empty content shows the no-data text, and anything else is passed through
 * Util.getHtmlData and loaded into the WebView.
 */
package com.teltario.newaa.pba;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.teltario.newaa.R;
import com.teltario.newaa.util.UiUtil;
import com.teltario.newaa.util.Util;
import com.teltario.newaa.webservice.item.pba.HowItWorkItem;

public class PBAHowItWorkActivity extends AppCompatActivity {

    private PBAFetcher mPBAFetcher;

    private WebView mContent;
    private TextView mTvNoData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pba_howitwork);
        init();
        setupToolbar();
        setupView();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // This runs on every start, so returning to the screen fetches the page again.
        if (Util.isNetworkConnected(this)) {
            Util.toggleView(findViewById(R.id.baseview), false);
            fetchData();
        } else {
            Util.toggleView(findViewById(R.id.baseview), true);
        }
    }

    private void init() {
        // The fetcher is built in onCreate, so it already exists when onStart calls fetchData.
        mPBAFetcher = new PBAFetcher(this);
    }

    private void setupView() {
        mContent = findViewById(R.id.wv_how_it_work_content);
        mTvNoData = findViewById(R.id.noData);
    }

    private void fetchData() {
        mPBAFetcher.fetchHowItWorkData();
    }

    public void onFetchDataFinish(HowItWorkItem howItWorkItem) {
        if (howItWorkItem ==null) {
            mTvNoData.setVisibility(View.VISIBLE);
            return;
        } else {
            mTvNoData.setVisibility(View.GONE);
        }

        String content = howItWorkItem.getContent();
        // Empty content is handled like a missing item, so the WebView keeps whatever it showed
        // before.
        if (content.equals("") || content.length() == 0) {
            mTvNoData.setVisibility(View.VISIBLE);
            return;
        } else {
            mTvNoData.setVisibility(View.GONE);
        }

        content = Util.getHtmlData(content);
        // With a null base URL, the wrapped HTML is loaded as UTF-8 text/html, with no base for
        // relative links.
        mContent.loadDataWithBaseURL(null, content, "text/html", "utf-8",null);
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
}
