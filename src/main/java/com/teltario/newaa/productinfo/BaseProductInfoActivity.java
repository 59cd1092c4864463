package com.teltario.newaa.productinfo;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.teltario.newaa.R;
import com.teltario.newaa.util.UiUtil;

/**
 * Base of the product grids (product lines, level 2, level 3): the toolbar with Up, and one fetch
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
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
