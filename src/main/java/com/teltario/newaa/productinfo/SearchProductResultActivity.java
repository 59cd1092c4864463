/*
 * Runs a product search for the keyword passed in the intent and lists the names of the matching
 * products; tapping one opens ProductDetailActivity. onCreate sets up the handler and toolbar,
 * then calls startFetchingResult. That method queries on a worker thread, falls back to the global
 * search when the first query finds nothing, and posts one of three messages to mHandler. The
 * handler on the main thread fills the list or shows a toast for no result or a failed request.
 */
package com.teltario.newaa.productinfo;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.teltario.newaa.R;
import com.teltario.newaa.util.UiUtil;
import com.teltario.newaa.view.IchannelLoadingDialog;
import com.teltario.newaa.webservice.ApiUtils;
import com.teltario.newaa.webservice.api.productinfo.SearchProductApi;
import com.teltario.newaa.webservice.item.productinfo.ProductItem;

import java.util.ArrayList;

public class SearchProductResultActivity extends AppCompatActivity {
    ListView listView;
    Handler mHandler;
    /**
     * Message codes the worker thread sends: a found list, an empty result after both searches, or
     * an exception.
     */
    private static final int MSG_SUCCESS = 0;
    private static final int MSG_NO_RESULT = 1;
    private static final int MSG_ERROR = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_product_result);
        String keyword = getIntent().getExtras().getString("keyword");
        // Created before the fetch starts, because the worker posts its result to mHandler.
        setHandler();
        setToolbar(keyword);
        listView = (ListView) this.findViewById(R.id.listview);
        startFetchingResult(keyword);
    }

    public void setToolbar(String title) {
        UiUtil.setFullscreenMode(this);
        final Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(title);
        setSupportActionBar(toolbar);
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();
        // The up arrow closes the results screen.
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void startFetchingResult(final String keyword) {
        final IchannelLoadingDialog loadingDlg = new IchannelLoadingDialog(this);
        loadingDlg.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    ArrayList<ProductItem> ret =
                            ApiUtils.getArrayListFromApi(new SearchProductApi(keyword));

                    // For example, a keyword with no hits in the first search is tried again
                    // through getGlobal(); only if that is also null or empty does the user see
                    // the no-result message.
                    if(ret == null || ret.size() == 0){
                        ret = ApiUtils.getArrayListFromApi(new SearchProductApi(keyword).getGlobal());
                    }

                    if (ret == null || ret.size() == 0) {
                        mHandler.sendEmptyMessage(MSG_NO_RESULT);
                        // Returning here still runs the finally block, so the loading dialog is
                        // dismissed on this path too.
                        return;
                    }
                    mHandler.obtainMessage(
                            MSG_SUCCESS,
                            ret
                    ).sendToTarget();
                } catch (Exception e) {
                    mHandler.obtainMessage(
                            MSG_ERROR,
                            e
                    ).sendToTarget();
                    e.printStackTrace();
                } finally {
                    loadingDlg.dismiss();
                }
            }
        }).start();
    }

    private void setHandler() {
        mHandler = new Handler() {
            @SuppressWarnings("unchecked")
            @Override
            public void handleMessage(Message m) {
                switch (m.what) {
                    case MSG_SUCCESS:
                        // MSG_SUCCESS is only sent with a non-empty list, so the list view always
                        // receives items.
                        setResultListView((ArrayList<ProductItem>)m.obj);
                        break;
                    case MSG_NO_RESULT:
                        Toast.makeText(SearchProductResultActivity.this, getResources().getString(R.string.msg_no_result), Toast.LENGTH_SHORT).show();
                        break;
                    case MSG_ERROR:
                        Toast.makeText(SearchProductResultActivity.this, getResources().getString(R.string.msg_no_data), Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        };
    }

    private void setResultListView(final ArrayList<ProductItem> list) {
        // The arrays follow list order, so a row index in the list view equals the index into list
        // used by the click handler.
        String[] arr_hashedid = new String[list.size()];
        String[] arr_name = new String[list.size()];
        String[] arr_img = new String[list.size()];
        for (int i = 0; i < list.size(); i++) {
            arr_hashedid[i] = list.get(i).getField(0);
            arr_name[i] = list.get(i).getField(1);
            arr_img[i] = list.get(i).getField(2);
        }

        // Only the names are displayed, one per row, in the platform's simple text layout.
        ArrayAdapter arrayAdapter = new ArrayAdapter(this, android.R.layout.simple_list_item_1, android.R.id.text1, arr_name);
        listView.setAdapter(arrayAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent newIntent = new Intent(SearchProductResultActivity.this, ProductDetailActivity.class);
                newIntent.putExtra(ProductItem.fieldTags[1][0], list.get(position).getField(0));
                newIntent.putExtra(ProductItem.fieldTags[1][1], list.get(position).getField(1));
                newIntent.putExtra(ProductItem.fieldTags[1][2], list.get(position).getField(2));
                newIntent.putExtra(ProductItem.fieldTags[1][3], list.get(position).getField(3));
                // Type 1 tells ProductDetailActivity to read these extras under the fieldTags[1]
                // keys used just above; no image bytes are passed, so it downloads the image from
                // the URL in field 2.
                newIntent.putExtra("type", 1);
                startActivity(newIntent);
            }
        });
    }
}
