/*
 * Renders a flat list of PointDailyViewModel rows in which each row is either a date header or a
 * single point entry, with one layout for both kinds and the unneeded half hidden. Callers hand
 * over the list with setData. onBindViewHolder reads the row's view type and source code, sets the
 * entry label, and passes the amount and memo to pointRecord. Because both kinds share one
 * ViewHolder, binding toggles the visibility of the header and detail sections instead of
 * inflating separate layouts.
 */
package com.teltario.newaa.mypoint.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.teltario.newaa.R;
import com.teltario.newaa.mypoint.model.PointDailyViewModel;

import java.util.ArrayList;
import java.util.List;

public class PointDailyAdapter extends RecyclerView.Adapter<PointDailyAdapter.ViewHolder> {
    /**
     * Starts empty so getItemCount returns 0 before setData is called.
     */
    private List<PointDailyViewModel> mPoints = new ArrayList<>();
    private Context mContext;

    public PointDailyAdapter(Context context) {
        mContext = context;
    }

    /**
     * Keeps the caller's list reference rather than a copy, so the caller's later edits to that
     * list are what the adapter reads on the next bind.
     */
    public void setData(final List<PointDailyViewModel> pointDailySummaries) {
        mPoints = pointDailySummaries;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.point_period_daily_item, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        // View type 0 marks a date header, which shows only the date strip and hides the detail
        // section. Any other value is treated as a point entry.
        if (mPoints.get(position).getViewType() == 0) {
            holder.mPointDate.setText(mPoints.get(position).getDate());
            holder.mlinearDate.setVisibility(View.VISIBLE);
            holder.mPointDetailLayout.setVisibility(View.GONE);
        } else {
            holder.mlinearDate.setVisibility(View.GONE);
            // The source code picks the label, and P and DS share the same one. Each matched case
            // then fills the amount and memo through pointRecord.
            switch (mPoints.get(position).getSource()) {
                case "P":
                case "DS":
                    holder.mTvPointType.setText(R.string.salerecord_P);
                    pointRecord(holder, position);
                    break;
                case "RD":
                    holder.mTvPointType.setText(R.string.redeem);
                    pointRecord(holder, position);
                    break;
                case "RT":
                    holder.mTvPointType.setText(R.string.point_return);
                    pointRecord(holder, position);
                    break;
                case "IB":
                    holder.mTvPointType.setText(R.string.point_incremental_bonus);
                    pointRecord(holder, position);
                    break;
                case "IR":
                    holder.mTvPointType.setText(R.string.irregular);
                    pointRecord(holder, position);
                    break;
                case "UI":
                    holder.mTvPointType.setText(R.string.university);
                    pointRecord(holder, position);
                    break;
            }
        }
    }

    /**
     * Shows the detail section and gives gains an explicit sign. A point of 5 shows "+5", -3 shows
     * "-3" because String.valueOf already includes the minus, and 0 shows "0" with no sign.
     */
    private void pointRecord(ViewHolder holder, int position) {
        holder.mPointDetailLayout.setVisibility(View.VISIBLE);
        if (mPoints.get(position).getPoint() > 0) {
            holder.mTvPointDetail.setText("+" + String.valueOf(mPoints.get(position).getPoint()));
        } else {
            holder.mTvPointDetail.setText(String.valueOf(mPoints.get(position).getPoint()));
        }
        // Null and empty memos both hide the memo view, so a recycled row does not keep a previous
        // row's memo visible.
        if (mPoints.get(position).getMemo() != null && !"".equals(mPoints.get(position).getMemo())) {
            holder.mDailyMemo.setVisibility(View.VISIBLE);
            holder.mDailyMemo.setText(mPoints.get(position).getMemo());

        } else {
            holder.mDailyMemo.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return mPoints.size();
    }

    /**
     * Looks up each child view once per inflated row, so binds reuse these references instead of
     * searching the view tree again.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView mPointDate;
        private final TextView mTvPointDetail;
        private final TextView mTvPointType;
        private final TextView mDailyMemo;
        private final LinearLayout mlinearDate;
        private final ConstraintLayout mPointDetailLayout;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            mPointDate = itemView.findViewById(R.id.tv_point_date);
            mTvPointDetail = itemView.findViewById(R.id.tv_sale_record_point);
            mDailyMemo = itemView.findViewById(R.id.tv_daily_memo_sr);
            mTvPointType = itemView.findViewById(R.id.tv_sale_record);
            mlinearDate = itemView.findViewById(R.id.linear_date_background);
            mPointDetailLayout = itemView.findViewById(R.id.point_period_daily_sale_item);
        }
    }
}
