/*
 * Binds a list of News to rows that show a title, a created date and a pin icon, with colours that
 * mark unread items. Tapping a row opens NewsDetailActivity for that item's guid. setData swaps
 * the list, and the caller must then notify the adapter.
 */
package com.teltario.newaa.news.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.teltario.newaa.R;
import com.teltario.newaa.news.News;
import com.teltario.newaa.news.NewsDetailActivity;

import java.util.ArrayList;
import java.util.List;

public class NewsAdapter extends RecyclerView.Adapter<NewsAdapter.ViewHolder> {

    private Context mContext;

    private List<News> mNewsList = new ArrayList<>();

    public NewsAdapter(Context context) {
        mContext = context;
    }

    /**
     * Keeps the given list itself, not a copy, and sends no notify call of its own; a null list
     * would make getItemCount throw.
     */
    public void setData(List<News> list) {
        mNewsList = list;
    }

    @Override
    public NewsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // 定義項目視圖
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.news_item, parent, false);
        return new NewsAdapter.ViewHolder(view);
    }

    /**
     * Rows are recycled, so each branch below sets both the colour and the background, and the pin
     * is set to visible or gone. Leaving either unset would carry the previous item's look into
     * this row.
     */
    @Override
    public void onBindViewHolder(NewsAdapter.ViewHolder holder, final int position) {
        News news = mNewsList.get(position);
        holder.mTitle.setText(news.getTitle());
        holder.mCdt.setText(news.getCdt());
        // Stored on the holder so the click listener, which is created once per holder, opens
        // whichever item is currently bound.
        holder.mId = news.getGuid();

        // Only the text "true", in any case, counts as seen; null or any other text shows the
        // unread colours.
        if("true".equalsIgnoreCase(news.getNewsSeen())) {
            holder.mTitle.setTextColor(holder.itemView.getResources().getColor(R.color.black));
            holder.itemView.findViewById(R.id.constraintLayout).setBackgroundResource(R.color.white);
        } else {
            holder.mTitle.setTextColor(holder.itemView.getResources().getColor(R.color.news_unseen));
            holder.itemView.findViewById(R.id.constraintLayout).setBackgroundResource(R.color.news_unseen_background);
        }

        // "Y", in any case, marks a pinned item.
        if("Y".equalsIgnoreCase(news.getSticky())) {
            holder.mPin.setVisibility(View.VISIBLE);
        } else {
            holder.mPin.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        if(mNewsList.isEmpty()){
            return 0;
        }
        return mNewsList.size();
    }

    /**
     * The click listener reads mId when the row is tapped, not when the holder is created.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView mTitle;
        TextView mCdt;
        ImageView mPin;
        String mId;

        ViewHolder(View itemView) {
            super(itemView);
            mTitle = itemView.findViewById(R.id.tv_title);
            mCdt = itemView.findViewById(R.id.tv_cdt);
            mPin = itemView.findViewById(R.id.iv_pin);
            itemView.setOnClickListener(v -> {
                Intent intent = new Intent(mContext, NewsDetailActivity.class);
                intent.putExtra("newsId", mId);
                // Marks the open as coming from the list rather than from a push message.
                intent.putExtra("fromFirebaseCloudMessaging", false);
                mContext.startActivity(intent);
            });
        }
    }
}
