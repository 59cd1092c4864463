/*
 * Binds a list of bonus programs into a RecyclerView grid that shows two programs per row, so row
 * p displays list items 2p and 2p+1. Each cell shows one of three things: a status label (waiting
 * for validation or complete), a "get points" button once progress reaches 100%, or an animated
 * progress ring below that. Tapping the button re-checks the item and starts a
 * ProgramPointPostFetcher to claim that program's points. onCreateViewHolder captures the Context
 * that onBindViewHolder later needs for string lookups.
 */
package com.teltario.newaa.home;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.teltario.newaa.R;
import com.teltario.newaa.webservice.item.bonus.ProgramItem;
import com.mikhaellopez.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;
import java.util.List;

/**
 * Row count is half the program list, rounded up; the second cell of the last row is hidden when
 * the list length is odd.
 */
public class IncrementalTargetAdapter extends RecyclerView.Adapter<IncrementalTargetAdapter.ViewHolder> {

    /**
     * Caches the views of both cells in one row; fields ending in _1 belong to item 2p and fields
     * ending in _2 to item 2p+1.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        ConstraintLayout cl_1;
        public TextView level_1, set_value_1, program_name_1;
        private TextView get_point_1;
        CircularProgressBar circularProgressBar_1;
        ConstraintLayout cl_2;
        public TextView level_2,set_value_2,program_name_2;
        private TextView get_point_2;
        CircularProgressBar circularProgressBar_2;

        public ViewHolder(View itemView) {
            super(itemView);
            cl_1 = (ConstraintLayout)itemView.findViewById(R.id.cl_item_1);
            level_1 = (TextView)itemView.findViewById(R.id.tv_level_1);
            set_value_1 = (TextView)itemView.findViewById(R.id.tv_set_value_1);
            program_name_1 = (TextView)itemView.findViewById(R.id.tv_program_name_1);
            get_point_1 = (TextView)itemView.findViewById(R.id.tv_get_point_1);
            circularProgressBar_1 = (CircularProgressBar)itemView.findViewById(R.id.circularProgressBar_1);
            cl_2 = (ConstraintLayout)itemView.findViewById(R.id.cl_item_2);
            level_2 = (TextView)itemView.findViewById(R.id.tv_level_2);
            set_value_2 = (TextView)itemView.findViewById(R.id.tv_set_value_2);
            program_name_2 = (TextView)itemView.findViewById(R.id.tv_program_name_2);
            get_point_2 = (TextView)itemView.findViewById(R.id.tv_get_point_2);
            circularProgressBar_2 = (CircularProgressBar)itemView.findViewById(R.id.circularProgressBar_2);
        }
    }

    private Context mContext;
    /**
     * Static, so every instance of this adapter reads the same field, and the most recent
     * constructor call decides which list that is.
     */
    private static List<ProgramItem> mProgramItemList = new ArrayList<>();
    /**
     * Holds the fetcher from the latest claim tap; each tap replaces it with a new instance.
     */
    private ProgramPointPostFetcher mProgramPointPostFetcher;

    /**
     * Keeps the caller's list object itself, so later updateList calls clear and refill that same
     * object.
     */
    public IncrementalTargetAdapter(List<ProgramItem> bonusProgramItems) {
        mProgramItemList = bonusProgramItems;
    }

    /**
     * Replaces the contents in place rather than swapping the reference, then redraws every row
     * because no finer change notification is sent.
     */
    public void updateList(List<ProgramItem> redemptionList){
        mProgramItemList.clear();
        mProgramItemList.addAll(redemptionList);
        notifyDataSetChanged();
    }

    @Override
    public IncrementalTargetAdapter.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        // Stored for onBindViewHolder, which RecyclerView only calls after at least one holder has
        // been created.
        mContext = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View target = inflater.inflate(R.layout.item_target, parent, false);
        final IncrementalTargetAdapter.ViewHolder viewHolder = new IncrementalTargetAdapter.ViewHolder(target);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // Left cell always exists: for row p, index 2p is below the list size because getItemCount
        // rounds the half-length up.
        holder.level_1.setText(mContext.getResources().getString(R.string.bonus_level)+ " " +mProgramItemList.get(position*2).getLevel().toString());
        holder.set_value_1.setText(mProgramItemList.get(position*2).getCurrentProgramSetQty().toString() + " / " +mProgramItemList.get(position*2).getTotalProgramSetQty().toString());
        holder.program_name_1.setText(mProgramItemList.get(position*2).getProgramName());

        // Holders are recycled, so a claim listener left from an earlier bind must be dropped
        // before deciding whether this item gets one.
        holder.get_point_1.setOnClickListener(null);
        // Waiting-for-validation is tested before finished, so an item flagged received, waiting
        // and finished shows the waiting label.
        if(mProgramItemList.get(position*2).getIsReceive() && mProgramItemList.get(position*2).getIsWaitValid()){
            holder.get_point_1.setVisibility(View.VISIBLE);

            holder.get_point_1.setBackgroundResource(R.drawable.circle_incremental_target_complete);
            holder.get_point_1.setText(mContext.getResources().getString(R.string.bonus_wait_valid));

            holder.set_value_1.setVisibility(View.INVISIBLE);
            holder.circularProgressBar_1.setVisibility(View.INVISIBLE);
        }else if(mProgramItemList.get(position*2).getIsReceive() && mProgramItemList.get(position*2).getIsFinish()){
            holder.get_point_1.setVisibility(View.VISIBLE);

            holder.get_point_1.setBackgroundResource(R.drawable.circle_incremental_target_complete);
            holder.get_point_1.setText(mContext.getResources().getString(R.string.bonus_complete));

            holder.set_value_1.setVisibility(View.INVISIBLE);
            holder.circularProgressBar_1.setVisibility(View.INVISIBLE);
        }else{
            // Percentage of sets done, e.g. 3 of 4 gives 75, which shows the ring; 4 of 4 gives
            // 100, which shows the claim button. With a total of zero, a positive count gives
            // Infinity (claim button) and zero gives NaN, which fails the >= test (ring).
            float progress = (mProgramItemList.get(position*2).getCurrentProgramSetQty().floatValue()/mProgramItemList.get(position*2).getTotalProgramSetQty().floatValue())*100;

            if(progress>=100){
                holder.get_point_1.setVisibility(View.VISIBLE);

                holder.get_point_1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Re-reads the item at click time, because the list may have been updated
                        // since this row was bound.
                        if(mProgramItemList.get(position*2).getIsFinish() && mProgramItemList.get(position*2).getIsReceive()){
                            return;
                        }
                        float progress = (mProgramItemList.get(position*2).getCurrentProgramSetQty().floatValue()/mProgramItemList.get(position*2).getTotalProgramSetQty().floatValue())*100;
                        if(progress<100){
                            return;
                        }
                        // Sends the program id and its point value to claim the reward.
                        mProgramPointPostFetcher = new ProgramPointPostFetcher(mContext,mProgramItemList.get(position*2).getProgramId(),mProgramItemList.get(position*2).getPoint());
                        mProgramPointPostFetcher.fetchList();
                    }
                });
                // Button text is the claim label, a line break, then the point count and unit.
                holder.get_point_1.setText(mContext.getString(R.string.bonus_get_point) + "\n" + mProgramItemList.get(position*2).getPoint().toString() + " " + mContext.getString(R.string.bonus_points));

                holder.set_value_1.setVisibility(View.INVISIBLE);
                holder.circularProgressBar_1.setVisibility(View.INVISIBLE);
            }else{
                holder.get_point_1.setVisibility(View.INVISIBLE);
                holder.set_value_1.setVisibility(View.VISIBLE);
                holder.circularProgressBar_1.setVisibility(View.VISIBLE);

                // Animates from the current value to the new percentage over three seconds, then
                // sets the ring's fixed look: max 100, width 5, starting at angle 0 and running
                // clockwise.
                holder.circularProgressBar_1.setProgressWithAnimation(progress, 3000L);
                holder.circularProgressBar_1.setProgressMax(100);
                holder.circularProgressBar_1.setProgressBarWidth(5);
                holder.circularProgressBar_1.setBackgroundProgressBarWidth(5);
                holder.circularProgressBar_1.setStartAngle(0);
                holder.circularProgressBar_1.setProgressDirection(CircularProgressBar.ProgressDirection.TO_RIGHT);
            }
        }

        // Right cell exists only when index 2p+1 is in range, e.g. with 5 items row 2 has item 4
        // only.
        if(position*2+1 < mProgramItemList.size()) {
            holder.cl_2.setVisibility(View.VISIBLE);

            holder.level_2.setText(mContext.getResources().getString(R.string.bonus_level)+ " " +mProgramItemList.get(position*2+1).getLevel().toString());
            holder.set_value_2.setText(mProgramItemList.get(position*2+1).getCurrentProgramSetQty().toString() + " / " +mProgramItemList.get(position*2+1).getTotalProgramSetQty().toString());
            holder.program_name_2.setText(mProgramItemList.get(position*2+1).getProgramName());

            // Same three-way state choice as the left cell, applied to item 2p+1.
            holder.get_point_2.setOnClickListener(null);
            if(mProgramItemList.get(position*2+1).getIsReceive() && mProgramItemList.get(position*2+1).getIsWaitValid()){
                holder.get_point_2.setVisibility(View.VISIBLE);

                holder.get_point_2.setBackgroundResource(R.drawable.circle_incremental_target_complete);
                holder.get_point_2.setText(mContext.getResources().getString(R.string.bonus_wait_valid));

                holder.set_value_2.setVisibility(View.INVISIBLE);
                holder.circularProgressBar_2.setVisibility(View.INVISIBLE);
            }else if(mProgramItemList.get(position*2+1).getIsReceive() && mProgramItemList.get(position*2+1).getIsFinish()){
                holder.get_point_2.setVisibility(View.VISIBLE);

                holder.get_point_2.setBackgroundResource(R.drawable.circle_incremental_target_complete);
                holder.get_point_2.setText(mContext.getResources().getString(R.string.bonus_complete));

                holder.set_value_2.setVisibility(View.INVISIBLE);
                holder.circularProgressBar_2.setVisibility(View.INVISIBLE);
            }else {
                float progress2 = (mProgramItemList.get(position * 2 + 1).getCurrentProgramSetQty().floatValue() / mProgramItemList.get(position * 2 + 1).getTotalProgramSetQty().floatValue()) * 100;

                if (progress2 >= 100) {
                    holder.get_point_2.setVisibility(View.VISIBLE);

                    holder.get_point_2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Same click-time re-check as the left cell, for item 2p+1.
                            if (mProgramItemList.get(position * 2 + 1).getIsFinish() && mProgramItemList.get(position * 2 + 1).getIsReceive()) {
                                return;
                            }
                            float progress2 = (mProgramItemList.get(position * 2 + 1).getCurrentProgramSetQty().floatValue() / mProgramItemList.get(position * 2 + 1).getTotalProgramSetQty().floatValue()) * 100;
                            if (progress2 < 100) {
                                return;
                            }
                            mProgramPointPostFetcher = new ProgramPointPostFetcher(mContext, mProgramItemList.get(position * 2 + 1).getProgramId(), mProgramItemList.get(position * 2 + 1).getPoint());
                            mProgramPointPostFetcher.fetchList();
                        }
                    });
                    holder.get_point_2.setText(mContext.getString(R.string.bonus_get_point) + "\n" + mProgramItemList.get(position * 2 + 1).getPoint().toString() + " " + mContext.getString(R.string.bonus_points));

                    holder.set_value_2.setVisibility(View.INVISIBLE);
                    holder.circularProgressBar_2.setVisibility(View.INVISIBLE);

                } else {
                    holder.get_point_2.setVisibility(View.INVISIBLE);
                    holder.set_value_2.setVisibility(View.VISIBLE);
                    holder.circularProgressBar_2.setVisibility(View.VISIBLE);

                    holder.circularProgressBar_2.setProgressWithAnimation(progress2, 3000L);
                    holder.circularProgressBar_2.setProgressMax(100);
                    holder.circularProgressBar_2.setProgressBarWidth(5);
                    holder.circularProgressBar_2.setBackgroundProgressBarWidth(5);
                    holder.circularProgressBar_2.setStartAngle(0);
                    holder.circularProgressBar_2.setProgressDirection(CircularProgressBar.ProgressDirection.TO_RIGHT);
                }
            }
        } else {
            // INVISIBLE rather than GONE keeps the empty cell's space, so the lone left cell keeps
            // its half-width position.
            holder.cl_2.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        // two programs are shown per row
        int size = (int) Math.ceil(mProgramItemList.size()/2f);
        // For example, 5 items give ceil(2.5) = 3 rows and 4 items give 2.
        return size;
    }
}
