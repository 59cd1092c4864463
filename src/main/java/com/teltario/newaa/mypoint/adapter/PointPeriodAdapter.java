/*
 * Lists point periods, laying out the first entry as the current period and every later entry as a
 * previous period that also shows spent points. getItemViewType picks the layout from the position
 * alone, and onCreateViewHolder inflates the matching layout and holder. onBindViewHolder casts
 * the holder back by that same type before filling it. Each row's detail button opens
 * PointDailyActivity with the period's start and end turned into millisecond timestamps, using the
 * Context given to the constructor. The list comes from setData and is read again on every bind
 * and click.
 */
package com.teltario.newaa.mypoint.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.teltario.newaa.R;
import com.teltario.newaa.mypoint.PointDailyActivity;
import com.teltario.newaa.util.Util;
import com.teltario.newaa.webservice.item.point.PointSummary;

import java.util.ArrayList;
import java.util.List;

public class PointPeriodAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Empty until setData runs, so no rows and no view types are requested before then.
     */
    private List<PointSummary> mPoints = new ArrayList<>();
    private Context mContext;

    public PointPeriodAdapter(Context context) {
        mContext = context;
    }

    public void setData(final List<PointSummary> pointSummaries) {
        mPoints = pointSummaries;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Type 0 comes only from position 0 in getItemViewType; any other type builds the
        // previous-period layout.
        if (viewType == 0) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.point_this_period_item, parent, false);
            return new ViewHolderThis(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.point_other_period_item, parent, false);
            return new ViewHolderOther(view);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        // Switching on the holder's own view type keeps each cast matched to the class that
        // onCreateViewHolder built for that type.
        switch (holder.getItemViewType()) {
            case 0:
                ViewHolderThis viewHolderThis = (ViewHolderThis) holder;
                viewHolderThis.mPeriodTitle.setText(R.string.my_point_period);
                viewHolderThis.mStartDate.setText(mPoints.get(position).getStartDate());
                viewHolderThis.mEndDate.setText(mPoints.get(position).getEndDate());
                // A zero total is shown as "-" instead of "0"; any other value, including a
                // negative one, is printed as is.
                if (mPoints.get(position).getPoint() == 0) {
                    viewHolderThis.mCumulativePoint.setText("-");
                } else {
                    viewHolderThis.mCumulativePoint.setText(String.valueOf(mPoints.get(position).getPoint()));
                }
                // A new listener is set on every bind and replaces the one a recycled holder
                // carried from its previous row.
                viewHolderThis.btnPointDetail.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The listener captures the bound position and reads mPoints only when
                        // clicked, so it uses whatever list is current at that moment.
                        Intent i = new Intent(mContext, PointDailyActivity.class);
                        // Padding the start with the first second of the day and the end with the
                        // last second makes the range run from the start of the first day to the
                        // end of the final day. A start of S becomes "S 00:00:00" and an end of E
                        // becomes "E 23:59:59" before Util.getTimeStampMillis turns them into the
                        // Stime and Etime extras.
                        String sDate = mPoints.get(position).getStartDate() + " 00:00:00";
                        String eDate = mPoints.get(position).getEndDate() + " 23:59:59";
                        i.putExtra("Stime", Util.getTimeStampMillis(sDate));
                        i.putExtra("Etime", Util.getTimeStampMillis(eDate));
                        mContext.startActivity(i);
                    }
                });
                break;
            case 1:
                ViewHolderOther viewHolderOther = (ViewHolderOther) holder;

                viewHolderOther.prePeriodTitle.setText(R.string.my_point_last_period);
                viewHolderOther.preStartDateOtherPeriod.setText(mPoints.get(position).getStartDate());
                viewHolderOther.preEndDateOtherPeriod.setText(mPoints.get(position).getEndDate());
                if (mPoints.get(position).getPoint() == 0) {
                    viewHolderOther.preCumulativePoint.setText("-");
                } else {
                    viewHolderOther.preCumulativePoint.setText(String.valueOf(mPoints.get(position).getPoint()));
                }

                // Spent points appear only in previous-period rows and follow the same rule, with
                // zero shown as "-".
                if (mPoints.get(position).getSpentPoint() == 0) {
                    viewHolderOther.preSpentPoint.setText("-");
                } else {
                    viewHolderOther.preSpentPoint.setText(String.valueOf(mPoints.get(position).getSpentPoint()));
                }
                viewHolderOther.btnPrePointDetail.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Builds the same intent as the current-period button, so both kinds of
                        // row open the daily view for their own date range.
                        Intent i = new Intent(mContext, PointDailyActivity.class);
                        String sDate = mPoints.get(position).getStartDate() + " 00:00:00";
                        String eDate = mPoints.get(position).getEndDate() + " 23:59:59";
                        i.putExtra("Stime", Util.getTimeStampMillis(sDate));
                        i.putExtra("Etime", Util.getTimeStampMillis(eDate));
                        mContext.startActivity(i);
                    }
                });
                break;
        }
    }

    @Override
    public int getItemCount() {
        return mPoints.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0)
            return 0;
        else
            return 1;
    }

    /**
     * Holds the current-period row's views, including the button that opens the daily breakdown.
     */
    public static class ViewHolderThis extends RecyclerView.ViewHolder {
        private final TextView mPeriodTitle;
        private final TextView mStartDate;
        private final TextView mEndDate;
        private final TextView mCumulativePoint;
        private final Button btnPointDetail;

        public ViewHolderThis(@NonNull View itemView) {
            super(itemView);
            mPeriodTitle = itemView.findViewById(R.id.tv_period_title);
            mStartDate = itemView.findViewById(R.id.tv_start_date);
            mEndDate = itemView.findViewById(R.id.tv_end_date);
            mCumulativePoint = itemView.findViewById(R.id.tv_cumulative_points);
            btnPointDetail = itemView.findViewById(R.id.btn_point_detail);
        }
    }

    /**
     * Holds a previous-period row's views, adding the spent-points field that the current-period
     * layout lacks.
     */
    public static class ViewHolderOther extends RecyclerView.ViewHolder {
        private final TextView prePeriodTitle;
        private final TextView preStartDateOtherPeriod;
        private final TextView preEndDateOtherPeriod;
        private final TextView preCumulativePoint;
        private final TextView preSpentPoint;
        private final Button btnPrePointDetail;

        public ViewHolderOther(@NonNull View itemView) {
            super(itemView);
            prePeriodTitle = itemView.findViewById(R.id.tv_period_title_other_period);
            preStartDateOtherPeriod = itemView.findViewById(R.id.tv_start_date_other_period);
            preEndDateOtherPeriod = itemView.findViewById(R.id.tv_end_date_other_period);
            preCumulativePoint = itemView.findViewById(R.id.tv_pre_cumulative_points);
            preSpentPoint = itemView.findViewById(R.id.tv_pre_spent_points);
            btnPrePointDetail = itemView.findViewById(R.id.btn_point_detail_other_period);
        }
    }
}
