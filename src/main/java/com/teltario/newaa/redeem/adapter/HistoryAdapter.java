/*
 * Shows redeem history as a flat list in which each RedeemPrize entry is either a date header or a
 * redeemed prize, chosen by its isHeader flag. Headers and items share one list, so each adapter
 * position maps straight to a list index with no offset. setData only swaps the list reference, so
 * the caller has to notify the adapter for a change to appear.
 */
package com.teltario.newaa.redeem.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.teltario.newaa.GlideApp;
import com.teltario.newaa.R;
import com.teltario.newaa.redeem.RedeemStatusMapper;
import com.teltario.newaa.util.Util;
import com.teltario.newaa.webservice.item.redeem.RedeemPrize;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class HistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Starts empty, so no rows show until setData supplies data.
     */
    private List<RedeemPrize> mRedeemPrizeList = new ArrayList<>();
    private Context mContext;
    /**
     * Groups thousands, e.g. 3000 points appear as "3,000" where the locale groups with commas.
     */
    DecimalFormat mDecimalFormat = new DecimalFormat("#,###");

    public HistoryAdapter(Context context){
        this.mContext=context;
    }


    /**
     * Replaces the list reference without any notify call.
     */
    public void setData(List<RedeemPrize> list) {
        mRedeemPrizeList = list;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        View v;
        // Type 0 comes from header entries; every other type gets the item layout.
        if (viewType == 0) {
            v = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.item_redeem_history_header, viewGroup, false);
            return new HeaderViewHolder(v);
        } else {
            v = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.item_redeem_history_item, viewGroup, false);
            return new HistoryItemViewHolder(v);
        }
    }

    /**
     * Binds by the holder's type, which getItemViewType set from the entry at the same index.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        switch (holder.getItemViewType()) {
            case 0:
                String s = "";
                HeaderViewHolder headerHolder = (HeaderViewHolder) holder;
                // Header rows take their text from the entry's redeem date, read at the same index
                // as the row.
                s = mRedeemPrizeList.get(i).getRedeemDate();
                headerHolder.mTvDate.setText(s);
                break;
            case 1:
                // One trailing slash is stripped from the host before the entry's image path is
                // appended.
                String imgPath = Util.hostUrl("partner-portal.example").replaceFirst("/$", "") + mRedeemPrizeList.get(i).getImagePath();
                HistoryItemViewHolder historyItemViewHolder = (HistoryItemViewHolder) holder;
                historyItemViewHolder.mTvModelName.setText(mRedeemPrizeList.get(i).getModelName());
                historyItemViewHolder.mTvDetail.setText(mRedeemPrizeList.get(i).getPrizeDetail());
                // Shows the stored total rather than recomputing points × quantity.
                historyItemViewHolder.mTvPoint.setText(mDecimalFormat.format(mRedeemPrizeList.get(i).getRedeemPointTotal()));
                historyItemViewHolder.mTvProductName.setText(Util.productNameConvert(mContext,mRedeemPrizeList.get(i).getProductName()));
                historyItemViewHolder.mTvRedeemQty.setText("× " + mRedeemPrizeList.get(i).getRedeemQty());
                // The status code is turned into display text by RedeemStatusMapper.
                historyItemViewHolder.mTvRedeemStatus.setText(RedeemStatusMapper.getRedeemStatusText(mContext,mRedeemPrizeList.get(i).getRedeemStatus()));
                // Disk caching is off, so Glide does not keep these images in its disk cache
                // between loads.
                GlideApp.with(historyItemViewHolder.itemView.getContext()).load(imgPath).
                        placeholder(R.drawable.ic_redeem_item).
                        diskCacheStrategy(DiskCacheStrategy.NONE).into(historyItemViewHolder.mImgPrize);
                break;
            default:
                break;
        }

    }

    @Override
    public int getItemCount() {
        // One row per entry, headers included.
        return mRedeemPrizeList.size();
    }


    @Override
    public int getItemViewType(int position) {
        // isHeader alone decides the row type, so entries must be flagged before they are bound.
        if (mRedeemPrizeList.get(position).isHeader()) {
            return 0;
        } else {
            return 1;
        }
    }

    /**
     * Views for a date header row.
     */
    public static class HeaderViewHolder extends RecyclerView.ViewHolder {
        private TextView mTvDate;
        private TextView mTvDescription;

        HeaderViewHolder(View itemView) {
            super(itemView);
            mTvDate = (TextView) itemView.findViewById(R.id.tv_redeem_history_date);
            mTvDescription = (TextView) itemView.findViewById(R.id.tv_redeem_history_description);
        }
    }

    /**
     * Views for one redeemed prize row.
     */
    public static class HistoryItemViewHolder extends RecyclerView.ViewHolder {

        private TextView mTvProductName;
        private TextView mTvModelName;
        private TextView mTvDetail;
        private TextView mTvRedeemQty;
        private TextView mTvPoint;
        private TextView mTvRedeemStatus;
        private ImageView mImgPrize;

        HistoryItemViewHolder(View itemView) {
            super(itemView);
            mTvProductName = (TextView) itemView.findViewById(R.id.tv_history_prize_product_name);
            mTvModelName = (TextView) itemView.findViewById(R.id.tv_history_prize_model_name);
            mTvDetail = (TextView) itemView.findViewById(R.id.tv_history_prize_detail);
            mTvRedeemQty = (TextView) itemView.findViewById(R.id.tv_history_prize_qty);
            mTvPoint = (TextView) itemView.findViewById(R.id.tv_history_prize_point);
            mTvRedeemStatus = (TextView) itemView.findViewById(R.id.tv_history_redeem_status);
            mImgPrize = (ImageView) itemView.findViewById(R.id.img_history_prize);
        }
    }
}
