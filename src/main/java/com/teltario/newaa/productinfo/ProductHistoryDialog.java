/*
 * Shows the browsing history as a list inside an AlertDialog and reopens a product's detail screen
 * when an entry is tapped. The dialog and its RecyclerView are built once in the constructor. Each
 * show() reloads the history from ViewHistory, creating the adapter on first use and replacing its
 * data afterwards. A tapped row is mapped back to mProductHistory by position, the detail screen
 * is started, and the dialog closes.
 */
package com.teltario.newaa.productinfo;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.teltario.newaa.BaseRecyclerViewAdapter;
import com.teltario.newaa.R;
import com.teltario.newaa.productinfo.adapter.ProductHistoryAdapter;
import com.teltario.newaa.webservice.item.BaseItem;
import com.teltario.newaa.webservice.item.productinfo.ProductItem;

import java.util.ArrayList;

public class ProductHistoryDialog {
    private AlertDialog mAlertDialog;
    /**
     * Snapshot taken at the latest show(); click positions index into this list, so it must stay
     * in step with the adapter's data.
     */
    private ArrayList<ProductItem> mProductHistory;
    private RecyclerView mHistoryListView;
    private Context mContext;
    private ProductHistoryAdapter mHistoryAdapter;

    public ProductHistoryDialog(Context context) {
        mContext = context;
        setDialogView();
    }

    private void setDialogView()
    {
        final RelativeLayout container =
                (RelativeLayout) LayoutInflater
                        .from(mContext)
                        .inflate(R.layout.product_history_dlg, null);
        mHistoryListView = (RecyclerView) container.findViewById(R.id.product_history_list);
        mHistoryListView.setLayoutManager(new LinearLayoutManager(mContext));

        // The cancel button has no listener; AlertDialog dismisses itself when a button is
        // pressed.
        mAlertDialog = new AlertDialog.Builder(mContext)
                .setView(container)
                .setTitle(mContext.getString(R.string.browsing_his))
                .setNegativeButton(mContext.getString(R.string.cancel), null)
                .create();
    }

    public boolean isShowing() {
        return mAlertDialog.isShowing();
    }

    public void dismiss() {
        mAlertDialog.dismiss();
    }

    public void show() {
        loadHistory();
        if (mHistoryAdapter == null) {
            setHistoryAdapter();
        } else {
            // Later shows reuse the adapter and swap in a fresh copy of the reloaded history.
            mHistoryAdapter.setDataList(getListforAdapter());
        }

        mAlertDialog.show();
        // Window attributes are copied and changed after show(); only the height becomes
        // wrap-content, and the rest stays as the dialog set it.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(mAlertDialog.getWindow().getAttributes());
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        mAlertDialog.getWindow().setAttributes(lp);
        mAlertDialog.getWindow().setBackgroundDrawableResource(R.color.white);
    }

    private void loadHistory() {
        mProductHistory = ViewHistory.getInstance(mContext).getHistoryList();
    }
    
    private void setHistoryAdapter() {
        mHistoryAdapter =
                new ProductHistoryAdapter(mContext, getListforAdapter());
        mHistoryAdapter.setOnItemClickListener(
                new BaseRecyclerViewAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        startProductDetailActivity(mProductHistory.get(position));
                        dismiss();
                    }}
        );

        mHistoryListView.setAdapter(mHistoryAdapter);
    }

    private ArrayList<BaseItem> getListforAdapter() {
        // Copies into a list of BaseItem because ArrayList<ProductItem> cannot be passed where
        // ArrayList<BaseItem> is expected; order is kept, so adapter position n is history entry
        // n.
        ArrayList<BaseItem> list = new ArrayList<>();
        list.addAll(mProductHistory);
        return list;
    }

    private void startProductDetailActivity(ProductItem productItem) {
        Intent intent = new Intent(mContext, ProductDetailActivity.class);
        intent.putExtra(ProductItem.fieldTags[0][0], productItem.getField(0));
        intent.putExtra(ProductItem.fieldTags[0][1], productItem.getField(1));
        intent.putExtra(ProductItem.fieldTags[0][2], productItem.getField(2));
        intent.putExtra(ProductItem.fieldTags[0][3], productItem.getField(3));
        // Passes the stored image bytes so the detail screen decodes them instead of downloading;
        // type 0 tells it to read these extras under the fieldTags[0] keys.
        intent.putExtra("image", productItem.getImageByteArray());
        intent.putExtra("type", 0);
        mContext.startActivity(intent);
    }
}
