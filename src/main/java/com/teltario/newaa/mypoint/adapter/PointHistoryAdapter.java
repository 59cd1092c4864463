/*
 * Shows Point records as history rows, each with a formatted date, a point amount coloured by its
 * sign, an optional memo and a source label. setData swaps in the list. onBindViewHolder fills one
 * row per record straight from the record's getters, and every row uses the same layout.
 */
package com.teltario.newaa.mypoint.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.teltario.newaa.R;
import com.teltario.newaa.swagger.codegen.item.Point;
import com.teltario.newaa.util.Util;

import java.util.ArrayList;
import java.util.List;

public class PointHistoryAdapter extends RecyclerView.Adapter<PointHistoryAdapter.ViewHolder> {
    private List<Point> mPoints = new ArrayList<>();
    private Context mContext;

    public PointHistoryAdapter(Context context) {
        mContext = context;
    }

    /**
     * Stores the given list by reference; getItemCount and onBindViewHolder read from it directly.
     */
    public void setData(final List<Point> pointSummaries) {
        mPoints = pointSummaries;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_point_history_item, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        // getCdtInt is widened to a long timestamp and formatted by Util.getDateFromTimeStamp for
        // the date column.
        holder.mPointDate.setText(Util.getDateFromTimeStamp(mPoints.get(position).getCdtInt().longValue()));
        holder.mTvPoints.setText(String.valueOf(mPoints.get(position).getPoint()));
        // Only strictly positive amounts get the first colour. Zero falls into the else branch and
        // shares the colour used for negative amounts.
        if (mPoints.get(position).getPoint() > 0) {
            holder.mTvPoints.setTextColor(Color.parseColor("#1670D9"));
        } else {
            holder.mTvPoints.setTextColor(Color.parseColor("#dc3545"));
        }
        // Empty and null memos are treated alike and hide the memo view, which also resets
        // visibility left over from a recycled row.
        if (mPoints.get(position).getMemo() != null && !"".equals(mPoints.get(position).getMemo())) {
            holder.mTvPointMomo.setVisibility(View.VISIBLE);
            holder.mTvPointMomo.setText(mPoints.get(position).getMemo());

        } else {
            holder.mTvPointMomo.setVisibility(View.GONE);
        }
        // Maps the record's source name to a localized label. The sales code here is SN, unlike
        // the P and DS codes in the daily adapter.
        switch (mPoints.get(position).getSourceName()) {
            case "SN":
                holder.mTvPointSource.setText(R.string.sales_record);
                break;
            case "RD":
                holder.mTvPointSource.setText(R.string.redeem);
                break;
            case "RT":
                holder.mTvPointSource.setText(R.string.point_return);
                break;
            case "IR":
                holder.mTvPointSource.setText(R.string.irregular);
                break;
            case "UI":
                holder.mTvPointSource.setText(R.string.university);
                break;

        }
    }

    @Override
    public int getItemCount() {
        return mPoints.size();
    }

    /**
     * Caches the four text views of item_point_history_item, so each bind only sets text, colour
     * and visibility.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView mPointDate;
        private final TextView mTvPoints;
        private final TextView mTvPointMomo;
        private final TextView mTvPointSource;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            mPointDate = itemView.findViewById(R.id.tv_point_history_date);
            mTvPointSource = itemView.findViewById(R.id.tv_point_history_source);
            mTvPointMomo = itemView.findViewById(R.id.tv_point_history_memo);
            mTvPoints = itemView.findViewById(R.id.tv_point_history_point);
        }
    }
}
