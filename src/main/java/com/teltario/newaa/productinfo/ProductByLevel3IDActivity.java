/*
 * Lists the products under one level-3 category in a three-column grid and opens the detail screen
 * for a tapped product. onCreate reads the title and both category ids from the intent that
 * ProductByLevel2IDActivity builds, installs mHandler and finds the grid. startFetchingProduct,
 * the base activity's hook, requests the list for the id pair on a worker thread with no fallback.
 * The handler passes a non-null result to setGridView.
 */
package com.teltario.newaa.productinfo;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.teltario.newaa.BaseRecyclerViewAdapter;
import com.teltario.newaa.R;
import com.teltario.newaa.productinfo.adapter.ProductLevel3Adapter;
import com.teltario.newaa.view.IchannelLoadingDialog;
import com.teltario.newaa.webservice.ApiUtils;
import com.teltario.newaa.webservice.api.productinfo.ProductByLevel3IDApi;
import com.teltario.newaa.webservice.item.BaseItem;
import com.teltario.newaa.webservice.item.productinfo.ProductItem;
import com.teltario.newaa.webservice.item.productinfo.ProductLevel3Item;
import com.teltario.newaa.webservice.item.productinfo.ProductLineItem;

import java.util.ArrayList;

public class ProductByLevel3IDActivity extends BaseProductInfoActivity {

    private static final int MSG_SUCCESS = 0;
    private static final int MSG_ERROR = 1;

    /**
     * Must be assigned in onCreate before startFetchingProduct runs, because the worker thread
     * posts to it.
     */
    Handler          mHandler;
    RecyclerView     gridView;
    /**
     * The two ids are used together: ProductByLevel3IDApi is built from the pair.
     */
    String           mLevel2ID;
    String           mLevel3ID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_line);

        // The title and level-3 id come from ProductLevel3Item keys 0 and 1, and the level-2 id
        // from ProductLineItem key 1; getExtras must not be null.
        String title = getIntent().getExtras().getString(ProductLevel3Item.fieldTags[0]);
        mLevel2ID = getIntent().getExtras().getString(ProductLineItem.fieldTags[1]);
        mLevel3ID = getIntent().getExtras().getString(ProductLevel3Item.fieldTags[1]);
        setHandler();

        setToolbar(title);

        gridView = findViewById(R.id.gridview);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void startFetchingProduct() {
        // Dismissed in finally, so it closes on success and on exception.
        IchannelLoadingDialog loadingDlg = new IchannelLoadingDialog(this);
        loadingDlg.show();

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    ArrayList<BaseItem> content = ApiUtils.getArrayListFromApi(new ProductByLevel3IDApi(mLevel2ID, mLevel3ID));
                    // The result is posted unchanged: an empty list still reaches setGridView and
                    // gives an empty grid, while the handler skips null.
                    mHandler.obtainMessage(MSG_SUCCESS, content).sendToTarget();
                } catch(Exception e) {
                    mHandler.obtainMessage(MSG_ERROR, e).sendToTarget();
                    e.printStackTrace();
                } finally {
                    loadingDlg.dismiss();
                }
            }
        });

        thread.start();
    }

    private void setHandler() {
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch(msg.what) {
                    case MSG_ERROR:
                        // Failures of any kind show the no-data toast.
                        Toast.makeText(ProductByLevel3IDActivity.this, getResources().getString(R.string.msg_no_data), Toast.LENGTH_SHORT).show();
                        break;
                    case MSG_SUCCESS:
                        if(msg.obj == null) break;
                        ArrayList<BaseItem> content = (ArrayList<BaseItem>) msg.obj;
                        setGridView(content);
                        break;
                    default:
                        break;
                }
            }
        };
    }

    private void setGridView(final ArrayList<BaseItem> list) {
        ProductLevel3Adapter adapter = new ProductLevel3Adapter(this, list);
        adapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                Intent intent = new Intent(ProductByLevel3IDActivity.this, ProductDetailActivity.class);
                // Fields 0 to 3 of each product map in order onto the four detail keys.
                intent.putExtra(ProductItem.fieldTags[0][0], list.get(position).getField(0));
                intent.putExtra(ProductItem.fieldTags[0][1], list.get(position).getField(1));
                intent.putExtra(ProductItem.fieldTags[0][2], list.get(position).getField(2));
                intent.putExtra(ProductItem.fieldTags[0][3], list.get(position).getField(3));

                // Every entry must be a ProductItem, or this cast throws ClassCastException; its
                // image bytes go under "image" and "type" is fixed at 0.
                intent.putExtra("image", ((ProductItem) list.get(position)).getImageByteArray());
                intent.putExtra("type", 0);

                startActivity(intent);
            }
        });

        gridView.setAdapter(adapter);
        // Three columns, the same as the level-2 screen.
        gridView.setLayoutManager(new GridLayoutManager(gridView.getContext(), 3));
    }
}
