/*
 * Loads the list of product lines on a worker thread and shows it in a three-column grid; tapping
 * a line opens ProductByLevel2IDActivity for it. startFetchingProduct overrides a hook of
 * BaseProductInfoActivity and runs the request off the main thread. It reports through mHandler,
 * sending MSG_SUCCESS with the list or MSG_ERROR with the exception. The handler is created in
 * onCreate on the main thread and either builds the grid or shows a no-data toast.
 */
package com.teltario.newaa.productinfo;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.teltario.newaa.BaseRecyclerViewAdapter;
import com.teltario.newaa.R;
import com.teltario.newaa.productinfo.adapter.ProductLineAdapter;
import com.teltario.newaa.view.IchannelLoadingDialog;
import com.teltario.newaa.webservice.ApiUtils;
import com.teltario.newaa.webservice.api.productinfo.ProductLineApi;
import com.teltario.newaa.webservice.item.BaseItem;
import com.teltario.newaa.webservice.item.productinfo.ProductLineItem;

import java.util.ArrayList;

public class ProductLineActivity extends BaseProductInfoActivity {
    private static final int MSG_SUCCESS = 0;
    private static final int MSG_ERROR = 1;
    RecyclerView gridView;
    /**
     * Bound to the thread that creates it, the main thread here, so handleMessage can touch views.
     */
    Handler mHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_line);
        // The handler must exist before any fetch starts, because the worker thread posts to it.
        setHandler();
        setToolbar();
        gridView = findViewById(R.id.gridview);
    }

    @Override
    protected void startFetchingProduct() {
        final IchannelLoadingDialog loadingDlg = new IchannelLoadingDialog(this);
        loadingDlg.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final ArrayList<BaseItem> ret =
                            ApiUtils.getArrayListFromApi(new ProductLineApi());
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
                    // The loading dialog closes whether the request succeeded or threw.
                    loadingDlg.dismiss();
                }
            }
        }).start();
    }


    private void setHandler() {
        mHandler = new Handler(){
            @SuppressWarnings("unchecked")
            @Override
            public void handleMessage(Message m) {
                switch (m.what) {
                    case MSG_SUCCESS:
                        // A null list on success leaves the grid empty and shows no message.
                        if (m.obj != null) {
                            ArrayList<BaseItem> list = (ArrayList<BaseItem>) m.obj;
                            setGridView(list);
                        }
                        break;
                    case MSG_ERROR:
                        Toast.makeText(ProductLineActivity.this, getResources().getString(R.string.msg_no_data), Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        };
    }

    private void setGridView(final ArrayList<BaseItem> list) {
        ProductLineAdapter adapter = new ProductLineAdapter(this, list);
        adapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Intent newIntent = new Intent(ProductLineActivity.this, ProductByLevel2IDActivity.class);
                // The next screen receives fields 2 and 1 of the tapped line, each under the
                // ProductLineItem tag with the same index.
                newIntent.putExtra(ProductLineItem.fieldTags[2], list.get(position).getField(2));
                newIntent.putExtra(ProductLineItem.fieldTags[1], list.get(position).getField(1));
                startActivity(newIntent);
            }
        });
        gridView.setAdapter(adapter);
        // Three columns: for example, seven lines lay out as rows of 3, 3 and 1.
        gridView.setLayoutManager(new GridLayoutManager(gridView.getContext(), 3));
    }
}
