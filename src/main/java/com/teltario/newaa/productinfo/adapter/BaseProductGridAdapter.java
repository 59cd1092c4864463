/*
 * Shared base for the product grid adapters: it holds the list of items, reports its size as the
 * item count, and builds every row from product_grid_item with a holder that looks up the name
 * text, image and progress bar. Subclasses supply the binding, and they may override
 * onCreateViewHolder to inflate another layout. Any such layout still needs the product_name, img
 * and progress_bar ids, because the same holder class reads them.
 */
package com.teltario.newaa.productinfo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.teltario.newaa.BaseRecyclerViewAdapter;
import com.teltario.newaa.R;
import com.teltario.newaa.webservice.item.BaseItem;

import java.util.ArrayList;

abstract public class BaseProductGridAdapter extends BaseRecyclerViewAdapter {
    protected Context mContext;
    /**
     * The constructor replaces this empty list with its argument, keeping that same reference, so
     * the argument must not be null or getItemCount fails on size().
     */
    ArrayList<BaseItem> mItemList = new ArrayList<>();

    public BaseProductGridAdapter(Context context, ArrayList<BaseItem> productList) {
        mContext = context;
        mItemList = productList;
    }

    @Override
    public int getItemCount() {
        return mItemList.size();
    }

    /**
     * The fields are package-private so that subclass bind code can set the name, image and
     * spinner directly.
     */
    protected class BaseProductsGridVH extends RecyclerView.ViewHolder {
        ImageView img;
        TextView name;
        ProgressBar pb;

        public BaseProductsGridVH(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.product_name);
            img = (ImageView) itemView.findViewById(R.id.img);
            pb = (ProgressBar) itemView.findViewById(R.id.progress_bar);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        BaseProductsGridVH vh;
        View itemView =
                LayoutInflater.from(mContext).inflate(R.layout.product_grid_item, parent, false);
        vh = new BaseProductsGridVH(itemView);
        return vh;
    }

    @Override
    abstract public void onBindViewHolder(final RecyclerView.ViewHolder holder,
                                          final int position);
}
