package com.teltario.newaa.myshop.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.teltario.newaa.R;
import com.teltario.newaa.webservice.item.myshop.ScanOverviewData;

import java.util.List;

/**
 * Lists one row per ScanOverviewData, with the product name and four counts.
 */
public class ScanOverviewShopAdapter extends RecyclerView.Adapter<ScanOverviewShopAdapter.ViewHolder> {
    private List<ScanOverviewData> mScanOverviewDataList;
    public ScanOverviewShopAdapter(List<ScanOverviewData> myDataset) {
        // Holds the caller's list itself, not a copy, and it must not be null since getItemCount
        // reads its size.
        mScanOverviewDataList = myDataset;
    }

    // Create new views (invoked by the layout manager)
    @Override
    public ScanOverviewShopAdapter.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                       int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_product_line_data, parent, false);

        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(ScanOverviewShopAdapter.ViewHolder holder, final int position) {
        // - get element from your dataset at this position
        // - replace the contents of the view with that element
        holder.tvProductLine.setText(mScanOverviewDataList.get(position).getProductName());
        // The four counts are converted with toString, so each of them must be non-null or the
        // bind fails.
        holder.tvPending.setText(mScanOverviewDataList.get(position).getPending().toString());
        holder.tvValid.setText(mScanOverviewDataList.get(position).getValid().toString());
        holder.tvInvalid.setText(mScanOverviewDataList.get(position).getInvalid().toString());
        holder.tvTotal.setText(mScanOverviewDataList.get(position).getTotal().toString());
    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return mScanOverviewDataList.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView tvProductLine;
        public TextView tvPending;
        public TextView tvValid;
        public TextView tvInvalid;
        public TextView tvTotal;

        public ViewHolder(View v) {
            super(v);
            tvProductLine = v.findViewById(R.id.tv_product_line);
            tvPending = v.findViewById(R.id.tv_pending);
            tvValid = v.findViewById(R.id.tv_valid);
            tvInvalid = v.findViewById(R.id.tv_invalid);
            tvTotal = v.findViewById(R.id.tv_total);
        }
    }
}
