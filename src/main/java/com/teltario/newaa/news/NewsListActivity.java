/*
 * Shows the news items handed in as a JSON string extra, titled with the first item's type name.
 * onCreate parses the extra with Gson, sets up the toolbar with an Up button, and gives the list
 * to a NewsAdapter in a vertical RecyclerView. Up behaves like Back.
 */
package com.teltario.newaa.news;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.teltario.newaa.R;
import com.teltario.newaa.news.adapter.NewsAdapter;
import com.teltario.newaa.util.UiUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * Lists the news of one type, handed over as JSON in the "newsList" extra by NewsCategoryAdapter;
 * the type's name is the title.
 */
public class NewsListActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_list);

        // The TypeToken keeps the generic element type, so Gson builds News objects rather than
        // generic maps.
        List<News> newsList = new Gson().fromJson(getIntent().getStringExtra("newsList"),
                new TypeToken<List<News>>() {}.getType());

        UiUtil.setFullscreenMode(this);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitleTextAppearance(this, R.style.Toolbar_TitleText);
        // Only the first item's type name is read; an empty list keeps the toolbar's default
        // title.
        if (!newsList.isEmpty()) {
            toolbar.setTitle(newsList.get(0).getTypeName());
        }
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.rc_news_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        NewsAdapter adapter = new NewsAdapter(this);
        adapter.setData(newsList);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up goes through onBackPressed, returning to whatever screen launched this one.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
