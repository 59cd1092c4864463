/*
 * Binds a label-to-value map to a RecyclerView, one row per key. The constructor copies the keys
 * into a list once, so row n shows the nth key in the map's insertion order, and each bind looks
 * up that key's value in the map.
 */
package com.teltario.newaa.myshop.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.teltario.newaa.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Shows a label and its value per row, in the order the map was filled.
 */
public class ShopManagementCompanyInfoAdapter extends RecyclerView.Adapter<ShopManagementCompanyInfoAdapter.ViewHolder> {
    private List<String> mLabels;
    private LinkedHashMap<String, String> mInfo;

    public ShopManagementCompanyInfoAdapter(LinkedHashMap<String, String> info) {
        mInfo = info;
        // A snapshot of the keys: entries added or removed later do not change the row count or
        // order, while a new value for an existing key shows on the next bind.
        mLabels = new ArrayList<>(info.keySet());
    }

    @Override
    public ShopManagementCompanyInfoAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_shop_management_company_info, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ShopManagementCompanyInfoAdapter.ViewHolder holder, int position) {
        String label = mLabels.get(position);
        holder.tvLabel.setText(label);
        holder.tvValue.setText(mInfo.get(label));
    }

    @Override
    public int getItemCount() {
        return mLabels.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView tvLabel;
        public TextView tvValue;

        public ViewHolder(View v) {
            super(v);
            tvLabel = v.findViewById(R.id.tv_info_label);
            tvValue = v.findViewById(R.id.tv_info_value);
        }
    }
}
