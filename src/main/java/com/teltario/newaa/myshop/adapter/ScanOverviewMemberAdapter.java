/*
 * Shows one row per key of a map from user number to scan records, with each row showing a
 * member's name and a nested list of that member's records. The row order comes from userNoList, a
 * list of the map's keys taken once in the constructor, while getItemCount reads the map's size,
 * so the map must keep the same keys after construction. Each bind builds a
 * ScanOverviewShopAdapter for the nested RecyclerView, and the holder gives that RecyclerView its
 * layout manager.
 */
package com.teltario.newaa.myshop.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.teltario.newaa.R;
import com.teltario.newaa.webservice.item.myshop.ScanOverviewData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ScanOverviewMemberAdapter extends RecyclerView.Adapter<ScanOverviewMemberAdapter.ViewHolder> {
    private List<String> userNoList;
    private HashMap<String, List<ScanOverviewData>> mScanOverviewDataList;
    public ScanOverviewMemberAdapter(HashMap<String, List<ScanOverviewData>> myDataset) {
        mScanOverviewDataList = myDataset;
        // The keys come in HashMap iteration order, so rows are not sorted, and keys added to the
        // map later never reach this list.
        userNoList = new ArrayList<>(mScanOverviewDataList.keySet());
    }

    // Create new views (invoked by the layout manager)
    @Override
    public ScanOverviewMemberAdapter.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                       int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_member_table, parent, false);

        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(ScanOverviewMemberAdapter.ViewHolder holder, final int position) {
        // - get element from your dataset at this position
        // - replace the contents of the view with that element
        String _firstName = new String();
        String _lastName = new String();
        String member;
        // When a key maps to null, the name stays two empty strings joined by a space, and the
        // nested list gets an empty adapter.
        if(mScanOverviewDataList.get(userNoList.get(position))!=null) {
            // The name is read from the first record only, and a null part stays empty, so a first
            // name of "Ann" with a null last name shows as "Ann ".
            if(mScanOverviewDataList.get(userNoList.get(position)).get(0).getFirstName() != null) {
                _firstName = mScanOverviewDataList.get(userNoList.get(position)).get(0).getFirstName();
            }
            if(mScanOverviewDataList.get(userNoList.get(position)).get(0).getLastName() != null) {
                _lastName = mScanOverviewDataList.get(userNoList.get(position)).get(0).getLastName();
            }
        }
        member = _firstName + " " + _lastName;
        holder.tvMemberName.setText(member);
        // A new nested adapter is made on every bind, so a recycled row never keeps the previous
        // member's records, and a null value falls back to an empty list with zero rows.
        holder.mAdapter = new ScanOverviewShopAdapter(mScanOverviewDataList.get(userNoList.get(position)) != null ? mScanOverviewDataList.get(userNoList.get(position)) : new ArrayList<ScanOverviewData>());
        holder.recyclerView.setAdapter(holder.mAdapter);
    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        // The count comes from the map, but positions index userNoList, so the two sizes must
        // match.
        return mScanOverviewDataList.size();
    }

    /**
     * The layout manager is set once when the holder is created, so a bind only has to swap the
     * nested adapter.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView tvMemberName;
        private RecyclerView recyclerView;
        private RecyclerView.Adapter mAdapter;
        private RecyclerView.LayoutManager layoutManager;

        public ViewHolder(View v) {
            super(v);
            tvMemberName = v.findViewById(R.id.tv_member_name);
            recyclerView = v.findViewById(R.id.rv_product_line_data);
            // use a linear layout manager
            layoutManager = new LinearLayoutManager(v.getContext());
            recyclerView.setLayoutManager(layoutManager);
        }
    }
}
