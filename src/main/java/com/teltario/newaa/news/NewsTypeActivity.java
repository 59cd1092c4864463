/*
 * Shows the fetched news grouped into one row per news type. onCreate builds the NewsFetcher from
 * the saved login and country values, then sets up the toolbar and the list. Each onResume asks
 * the fetcher for the list again. After a successful fetch, the news is split into one item per
 * type guid and a map from type guid to that type's items, and both go to NewsCategoryAdapter. The
 * no-data text and the network warning banner are then updated from the result and from the
 * fetcher's data type.
 */
package com.teltario.newaa.news;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.annimon.stream.Collectors;
import com.annimon.stream.Stream;
import com.teltario.newaa.R;
import com.teltario.newaa.news.adapter.NewsCategoryAdapter;
import com.teltario.newaa.preference.Preference;
import com.teltario.newaa.util.UiUtil;
import com.teltario.newaa.util.Util;

import java.util.HashMap;
import java.util.List;

public class NewsTypeActivity extends AppCompatActivity {

    private RecyclerView mRecyclerView;
    private NewsCategoryAdapter mAdapter;

    // Use to get data
    private NewsFetcher mNewsFetcher;

    /**
     * Holds the whole fetched list; each successful fetch replaces it.
     */
    List<News> mNewsAllList;
    /**
     * Holds one News per distinct type guid, in the order each guid is first seen; it stands for a
     * category row and supplies that row's name and guid.
     */
    List<News> mNewsType;

    // 取得每個頻道及對應的新聞
    HashMap<String, List<News>> mNewsListByType = new HashMap<>();

    private TextView mTvNoData;

    private LinearLayoutManager mLinearLayoutManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_type);

        init();
        setupToolbar();
        setupView();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Fetching here rather than in onCreate refreshes the list each time the screen comes back
        // to the foreground.
        fetchData();
    }

    private void init() {
        String loginId = Preference.getLoginId();
        String countryNo = Preference.getCountryNo();
        // The fetcher is built once and reused by every fetchData call.
        mNewsFetcher = new NewsFetcher(this, loginId, countryNo);
    }

    private void setupView() {
        mTvNoData = findViewById(R.id.noData);

        mLinearLayoutManager = new LinearLayoutManager(this);
        mLinearLayoutManager.setOrientation(RecyclerView.VERTICAL);

        mRecyclerView = (RecyclerView) findViewById(R.id.rc_news_category);
        mRecyclerView.setLayoutManager(mLinearLayoutManager);

        mAdapter = new NewsCategoryAdapter(this);
        mRecyclerView.setAdapter(mAdapter);
    }

    private void setupToolbar() {
        // Use toolbar
        UiUtil.setFullscreenMode(this);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitleTextAppearance(this, R.style.Toolbar_TitleText);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            //show back button
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    private void fetchData() {
        mNewsFetcher.fetchList();
    }

    /**
     * Builds the per-type data from newsList, hands it to the adapter and redraws the whole list.
     * The no-data text shows only when no type was found; for example, an empty newsList gives
     * zero types.
     */
    public void onFetchDataFinish(List<News> newsList) {
        // 取得所有新聞
        mNewsAllList = newsList;

        setNewsData();

        // The adapter keeps references to these two objects, so later changes to them show on the
        // next redraw.
        mAdapter.setData(mNewsType, mNewsListByType);
        mAdapter.notifyDataSetChanged();

        if(mNewsType.size() == 0)
            mTvNoData.setVisibility(View.VISIBLE);
        else
            mTvNoData.setVisibility(View.GONE);

        updateGlobalWarning();
    }

    /**
     * On failure the list already shown stays as it is, and only the warning banner is refreshed.
     */
    public void onFetchDataFail() {
        updateGlobalWarning();
    }

    /**
     * When the fetcher's data type is 1, the banner is shown with a message chosen by
     * connectivity: a server error if the device has a network, a no-network error otherwise. Any
     * other data type hides the banner.
     */
    private void updateGlobalWarning() {
        if (mNewsFetcher.getDataType() == 1) {
            if (Util.isNetworkConnected(this))
                ((TextView) findViewById(R.id.global_warning_text)).setText(R.string.cannot_connect_to_server_err);
            else
                ((TextView) findViewById(R.id.global_warning_text)).setText(R.string.no_network_err);

            Util.toggleView(findViewById(R.id.network_warning), true);
        }
        else
            Util.toggleView(findViewById(R.id.network_warning), false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                // Makes the toolbar's up button act like back.
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Groups mNewsAllList by type guid. For example, items A(t1), B(t2), C(t1) give mNewsType [A,
     * B] and a map of t1 to [A, C] and t2 to [B]. Map keys are overwritten on each fetch and never
     * removed, and the rows shown follow mNewsType only.
     */
    private void setNewsData() {
        // 取得每個新聞類別
        mNewsType = Stream.of(mNewsAllList)
                .distinctBy(News::getTypeGuid)
                .distinct()
                .collect(Collectors.toList());

        for (News newsItem : mNewsType) {
            // 取得當前類別的新聞
            String newsCategory = newsItem.getTypeGuid();
            // Matching ignores the case of the guid. peek blanks each matched item's content in
            // place, so the same News objects in mNewsAllList and mNewsType lose their content
            // too, and the JSON later sent by NewsCategoryAdapter holds empty content.
            List<News> newsList = Stream.of(mNewsAllList)
                    .filter(p -> p.getTypeGuid().equalsIgnoreCase(newsCategory))
                    .peek(node -> node.setContent("")).collect(Collectors.toList());

            mNewsListByType.put(newsItem.getTypeGuid(), newsList);
        }
    }

}
