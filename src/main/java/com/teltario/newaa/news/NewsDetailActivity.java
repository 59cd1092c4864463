/*
 * Displays one news item and marks it as seen. init reads the login id, the country and the news
 * id (the "newsId" extra, or else "id" from the extras bundle), builds a NewsFetcher bound to this
 * activity and posts a seen-record request on a background pool. On each onStart with a network
 * connection, the detail is fetched, and NewsFetcher's handler then calls onFetchDataFinish or
 * onFetchDataFail. Both callbacks refresh the warning banner from the fetcher's data type before
 * touching the content. Back navigation goes to MainActivity unless the launching intent set
 * fromFirebaseCloudMessaging to false.
 */
package com.teltario.newaa.news;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.teltario.newaa.R;
import com.teltario.newaa.home.MainActivity;
import com.teltario.newaa.preference.Preference;
import com.teltario.newaa.util.UiUtil;
import com.teltario.newaa.util.Util;
import com.teltario.newaa.webservice.ApiUtils;
import com.teltario.newaa.webservice.api.news.NewsSeenApi;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class NewsDetailActivity extends AppCompatActivity {
    private NewsFetcher mNewsFetcher;
    private String mAccount, mCountryNo, mNewsId;
    private TextView mTitle, mDate, mTvNoData;
    private View mTitlbeBottomLine;
    private WebView mContent;
    /**
     * Only the first item of the returned list is displayed.
     */
    private int POSITION_ZERO = 0;
    /**
     * Used only for the seen-record request.
     */
    private ExecutorService mThreadPool = Executors.newCachedThreadPool();

    /**
     * Held per instance; init sets it from the launching intent.
     */
    private boolean fromFirebaseCloudMessaging = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_detail);
        // init runs first so the fetcher exists before any fetch. The views are found in
        // setupView, which finishes before onStart starts a fetch, so the callbacks always have
        // them.
        init();
        setupToolbar();
        setupView();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar's up arrow goes through onBackPressed, so it follows the same MainActivity
        // rule.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // The flag defaults to true, so a launch without the extra also returns to MainActivity.
        // CLEAR_TOP finishes any activities above an existing MainActivity in the task.
        if (fromFirebaseCloudMessaging) {
            Intent intent = new Intent(this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every onStart, so coming back to the screen fetches again. Offline, no fetch
        // happens and only baseview is toggled.
        if (Util.isNetworkConnected(this)) {
            View rootView = findViewById(R.id.baseview);
            Util.toggleView(rootView, false);
            fetchData();
        } else {
            View rootView = findViewById(R.id.baseview);
            Util.toggleView(rootView, true);
        }
    }

    private void setupToolbar() {
        // Fullscreen mode
        UiUtil.setFullscreenMode(this);

        // Toolbar
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitleTextAppearance(this, R.style.Toolbar_TitleText);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
            actionBar.setDisplayHomeAsUpEnabled(true);
    }

    private void init() {
        mAccount = Preference.getLoginId();
        mCountryNo = Preference.getCountryNo();
        mNewsId = getIntent().getStringExtra("newsId");
        // A missing extra counts as true.
        fromFirebaseCloudMessaging = getIntent().getBooleanExtra("fromFirebaseCloudMessaging", true);

        Bundle bundle = getIntent().getExtras();
        // The "id" key is read only when "newsId" is absent.
        if (mNewsId == null && bundle != null) {
            mNewsId = bundle.getString("id");
        }

        // Passing this as the context is what lets NewsFetcher's instanceof check send results
        // back to this class.
        mNewsFetcher = new NewsFetcher(this, mAccount, mCountryNo, mNewsId);
        // The seen record is sent once per creation, whatever the detail fetch does later and even
        // when offline, where the failure is only printed.
        updateNewsSeenRecord();
    }

    private void setupView() {
        mTitle = findViewById(R.id.tv_news_title);
        mDate = findViewById(R.id.tv_news_date);
        mContent = findViewById(R.id.wv_news_content);
        mTvNoData = findViewById(R.id.noData);
        mTitlbeBottomLine = findViewById(R.id.iv_title_bottom_horizontal_line);
    }

    private void fetchData() {
        mNewsFetcher.fetchDetail();
    }

    public void onFetchDataFinish(List<News> NewsList) {
        updateGlobalWarning();
        // On an empty list, only the no-data view changes, and the title, date and content keep
        // whatever they held before.
        if (NewsList.isEmpty()) {
            mTvNoData.setVisibility(View.VISIBLE);

        } else {
            mTvNoData.setVisibility(View.GONE);
            News news = NewsList.get(POSITION_ZERO);
            String content = news.getContent();
            String title = news.getTitle();
            String date = news.getCdt();
            mTitle.setText(title);
            mDate.setText(date);
            // The body is wrapped by Util.getHtmlData and loaded as UTF-8 HTML with no base URL.
            mContent.loadDataWithBaseURL(null, Util.getHtmlData(content), "text/html", "utf-8", null);
        }
    }

    public void onFetchDataFail() {
        updateGlobalWarning();
    }

    private void updateGlobalWarning() {
        // data type 1: the fetch failed
        if (mNewsFetcher.getDataType() == 1) {
            // On a failed fetch, the banner text says the server could not be reached if a network
            // is connected, or that there is no network otherwise. The title's bottom line is
            // hidden while the banner shows.
            if (Util.isNetworkConnected(this)) {
                ((TextView) findViewById(R.id.global_warning_text)).setText(R.string.cannot_connect_to_server_err);
            } else {
                ((TextView) findViewById(R.id.global_warning_text)).setText(R.string.no_network_err);
            }
            Util.toggleView(findViewById(R.id.network_warning), true);
            mTitlbeBottomLine.setVisibility(View.GONE);
        } else {
            Util.toggleView(findViewById(R.id.network_warning), false);
            mTitlbeBottomLine.setVisibility(View.VISIBLE);
        }
    }

    private void updateNewsSeenRecord() {
        mThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                // mNewsId is read when the task runs, after init has already resolved it.
                NewsSeenApi api = new NewsSeenApi(getApplicationContext(), mNewsId);
                try {
                    // The response is only logged, and nothing on screen depends on it.
                    String json = (String) ApiUtils.getObjectFromApi(api);
                    Util.log("iChannel_V2.7" , "News Seen Api:" + json);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
