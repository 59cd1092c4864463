/*
 * Binds a list of Point records to rows inflated from item_point_dashboard. Each ViewHolder finds
 * its five text views once, and onBindViewHolder fills them for each position. Numbers go through
 * one shared DecimalFormat, text values are set as they are returned, and the memo line is hidden
 * when there is no memo.
 */
package com.teltario.newaa.mypoint.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.teltario.newaa.R;
import com.teltario.newaa.webservice.item.redeem.Point;

import java.text.DecimalFormat;
import java.util.List;

/**
 * Lists the available point records of the dashboard, one row per Point: where the points came
 * from, the points still left of those earned, and the dates between which they can be used.
 */
public class PointDashboardAdapter extends RecyclerView.Adapter<PointDashboardAdapter.ViewHolder> {
    /**
     * Kept by reference, not copied, so a caller that changes the list must notify the adapter.
     */
    private List<Point> mPoints;
    /**
     * Groups digits by thousands with the default locale's separator and shows no fraction digits.
     */
    private DecimalFormat mDecimalFormat = new DecimalFormat("#,###");

    public PointDashboardAdapter(List<Point> points) {
        mPoints = points;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_point_dashboard, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Point point = mPoints.get(position);
        holder.mTvSource.setText(point.getSourceName());
        // Visibility is set in both branches because holders are reused: a row that hid its memo
        // would otherwise stay hidden for a later Point that has one. An empty memo is treated
        // like null.
        if (point.getMemo() != null && !"".equals(point.getMemo())) {
            holder.mTvMemo.setVisibility(View.VISIBLE);
            holder.mTvMemo.setText(point.getMemo());
        } else {
            holder.mTvMemo.setVisibility(View.GONE);
        }
        // remainPoint arrives as text, e.g. "1200", and is shown grouped as "1,200".
        holder.mTvRemainPoint.setText(mDecimalFormat.format(Long.parseLong(point.getRemainPoint())));
        // The earned points go through the same formatter and fill the single placeholder of
        // point_dashboard_earned.
        holder.mTvPoint.setText(holder.itemView.getContext().getString(R.string.point_dashboard_earned,
                mDecimalFormat.format(point.getPoint())));
        // The effective and expiry dates go in as the strings they arrive as, with no
        // reformatting.
        holder.mTvDate.setText(holder.itemView.getContext().getString(R.string.point_dashboard_valid_dates,
                point.getEffectiveDate(), point.getExpiredDate()));
    }

    @Override
    public int getItemCount() {
        return mPoints.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView mTvSource;
        private final TextView mTvMemo;
        private final TextView mTvDate;
        private final TextView mTvRemainPoint;
        private final TextView mTvPoint;

        /**
         * Each view is looked up once per inflated row, so binding does not search the layout
         * again.
         */
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            mTvSource = itemView.findViewById(R.id.tv_point_dashboard_source);
            mTvMemo = itemView.findViewById(R.id.tv_point_dashboard_memo);
            mTvDate = itemView.findViewById(R.id.tv_point_dashboard_date);
            mTvRemainPoint = itemView.findViewById(R.id.tv_point_dashboard_remain);
            mTvPoint = itemView.findViewById(R.id.tv_point_dashboard_point);
        }
    }
}
