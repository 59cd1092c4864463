package com.teltario.newaa.repair;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.teltario.newaa.R;
import com.teltario.newaa.util.UiUtil;

import java.util.ArrayList;

/**
 * Lists the RMA records found by RMAQueryActivity ("rma_list"); "is_query_rma" and "is_query_sn"
 * say which number was asked for, so the adapter shows that one first.
 */
public class RMAResultActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rma_result);

        UiUtil.setFullscreenMode(this);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        ArrayList<RMAItem> rmaList = getIntent().getParcelableArrayListExtra("rma_list");
        RMAAdapter adapter = new RMAAdapter(this, rmaList);
        // The adapter reads these flags when it inflates its rows, so they are set first.
        adapter.setQueryRMA(getIntent().getBooleanExtra("is_query_rma", false));
        adapter.setQuerySN(getIntent().getBooleanExtra("is_query_sn", false));
        ((ListView) findViewById(R.id.lv_rma_result)).setAdapter(adapter);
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
