package com.teltario.newaa.productinfo;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;

import com.teltario.newaa.R;
import com.teltario.newaa.util.UiUtil;

/**
 * Base of the product grids (product lines, level 2, level 3): the toolbar with Up, a search field
 * (a submitted keyword opens SearchProductResultActivity) and the viewing history, and one fetch
 * of the grid's products once the subclass's onCreate has set up its views.
 */
public abstract class BaseProductInfoActivity extends AppCompatActivity {

    /**
     * Loads the products into the grid; called once, after onCreate.
     */
    protected abstract void startFetchingProduct();

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        startFetchingProduct();
    }

    protected void setToolbar() {
        setToolbar(null);
    }

    /**
     * A null title keeps the activity's label.
     */
    protected void setToolbar(String title) {
        UiUtil.setFullscreenMode(this);
        final Toolbar toolbar = findViewById(R.id.toolbar);
        if (title != null) {
            toolbar.setTitle(title);
        }
        setSupportActionBar(toolbar);
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_product_info, menu);
        SearchView searchView = (SearchView) menu.findItem(R.id.search).getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                startActivity(new Intent(BaseProductInfoActivity.this, SearchProductResultActivity.class)
                        .putExtra("keyword", query));
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }
        });
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        if (item.getItemId() == R.id.history) {
            new ProductHistoryDialog(this).show();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
