/*
 * Lists the entries under one level-2 product line in a three-column grid and routes taps to the
 * next screen. onCreate reads the title and the level-2 id from the intent, installs mHandler and
 * finds the grid. startFetchingProduct overrides the base activity's hook and loads the entries on
 * a worker thread. When none come back, it falls back to the hot products for the same id. The
 * handler passes a non-null list to setGridView, whose click listener opens the product detail for
 * a HotProductItem and the level-3 list for anything else.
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
import com.teltario.newaa.productinfo.adapter.ProductLevel2Adapter;
import com.teltario.newaa.view.IchannelLoadingDialog;
import com.teltario.newaa.webservice.ApiUtils;
import com.teltario.newaa.webservice.api.productinfo.HotProductByLevel2IDApi;
import com.teltario.newaa.webservice.api.productinfo.ProductByLevel2IDApi;
import com.teltario.newaa.webservice.item.BaseItem;
import com.teltario.newaa.webservice.item.productinfo.HotProductItem;
import com.teltario.newaa.webservice.item.productinfo.ProductItem;
import com.teltario.newaa.webservice.item.productinfo.ProductLevel3Item;
import com.teltario.newaa.webservice.item.productinfo.ProductLineItem;

import java.util.ArrayList;

public class ProductByLevel2IDActivity extends BaseProductInfoActivity {

    private static final int MSG_SUCCESS = 0;
    private static final int MSG_ERROR = 1;

    /**
     * Created in onCreate; the worker thread in startFetchingProduct sends to it, so it must exist
     * before a fetch begins.
     */
    Handler          mHandler;
    RecyclerView     gridView;
    /**
     * Level-2 id read from ProductLineItem.fieldTags[1]; used for both requests and passed on to
     * the level-3 screen.
     */
    String           mLevel2ID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_line);

        // getExtras must be non-null; the title comes from index 2 of ProductLineItem.fieldTags
        // and the id from index 1.
        String title = getIntent().getExtras().getString(ProductLineItem.fieldTags[2]);
        mLevel2ID = getIntent().getExtras().getString(ProductLineItem.fieldTags[1]);
        setHandler();

        setToolbar(title);

        // setGridView uses this field, so results must arrive after onCreate has run.
        gridView = findViewById(R.id.gridview);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            // The toolbar's home/up button closes this screen.
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void startFetchingProduct() {
        // Dismissed in finally, so the dialog closes whether the requests succeed or throw.
        IchannelLoadingDialog loadingDlg = new IchannelLoadingDialog(this);
        loadingDlg.show();

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    ArrayList<BaseItem> content = ApiUtils.getArrayListFromApi(new ProductByLevel2IDApi(mLevel2ID));
                    // A null or empty answer starts the hot-product request for the same id;
                    // whatever that returns, including null, is posted.
                    if(content == null || content.size() == 0) {
                        content = ApiUtils.getArrayListFromApi(new HotProductByLevel2IDApi(mLevel2ID));
                    }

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
                        // Any exception ends in the same no-data toast; connectivity is not
                        // checked here.
                        Toast.makeText(ProductByLevel2IDActivity.this, getResources().getString(R.string.msg_no_data), Toast.LENGTH_SHORT).show();
                        break;
                    case MSG_SUCCESS:
                        // A null list, which occurs when both requests return null, leaves the
                        // grid untouched.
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
        ProductLevel2Adapter adapter = new ProductLevel2Adapter(this, list);
        adapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {

                // The item's type picks the target: hot products open the detail screen directly,
                // other entries drill down to the level-3 list.
                if (list.get(position) instanceof HotProductItem) {

                    Intent intent = new Intent(ProductByLevel2IDActivity.this, ProductDetailActivity.class);
                    // HotProductItem fields map onto the detail keys out of order: field 1 goes to
                    // key 0, field 0 to key 1, field 2 to key 2 and field 4 to key 3.
                    // ProductByLevel3IDActivity maps fields 0 to 3 in order for a ProductItem.
                    intent.putExtra(ProductItem.fieldTags[0][0], list.get(position).getField(1));
                    intent.putExtra(ProductItem.fieldTags[0][1], list.get(position).getField(0));
                    intent.putExtra(ProductItem.fieldTags[0][2], list.get(position).getField(2));
                    intent.putExtra(ProductItem.fieldTags[0][3], list.get(position).getField(4));

                    // The image goes as a byte array extra under "image"; "type" is fixed at 0.
                    intent.putExtra("image", ((HotProductItem) list.get(position)).getImageByteArray());

                    intent.putExtra("type", 0);

                    startActivity(intent);

                } else {

                    Intent intent = new Intent(ProductByLevel2IDActivity.this, ProductByLevel3IDActivity.class);
                    // ProductByLevel3IDActivity reads the level-2 id back under this key. It reads
                    // its own id from ProductLevel3Item.fieldTags[1] and its title from
                    // fieldTags[0], which here get fields 1 and 0 of the tapped entry.
                    intent.putExtra(ProductLineItem.fieldTags[1], mLevel2ID);
                    intent.putExtra(ProductLevel3Item.fieldTags[1], list.get(position).getField(1));
                    intent.putExtra(ProductLevel3Item.fieldTags[0], list.get(position).getField(0));
                    startActivity(intent);
                }
            }
        });

        gridView.setAdapter(adapter);
        // Three columns per row.
        gridView.setLayoutManager(new GridLayoutManager(gridView.getContext(), 3));
    }
}
