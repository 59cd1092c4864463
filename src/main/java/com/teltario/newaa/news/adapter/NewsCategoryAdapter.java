/*
 * Shows one row per news type, titled with the type name. Tapping a row turns that type's news
 * list into JSON with Gson and opens NewsListActivity with it. setData supplies the type list and
 * the guid-to-list map together, and the map needs a key for each listed type's guid, or that row
 * carries a null list.
 */
package com.teltario.newaa.news.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.teltario.newaa.R;
import com.teltario.newaa.news.News;
import com.teltario.newaa.news.NewsListActivity;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class NewsCategoryAdapter extends RecyclerView.Adapter<NewsCategoryAdapter.ViewHolder> {

    private Context mContext;

    private List<News> mNewsCategoryList = new ArrayList<>();
    private HashMap<String, List<News>> mNewsListByCategory;

    public NewsCategoryAdapter(Context context) {
        mContext = context;
    }

    /**
     * Both are kept by reference. The map stays null until this is called, but no row binds before
     * then because the list starts empty.
     */
    public void setData(List<News> newsCategoryList, HashMap<String, List<News>> newsListByCategory) {
        mNewsCategoryList = newsCategoryList;
        mNewsListByCategory = newsListByCategory;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // 定義項目視圖
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.news_type_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        News newsCategory = mNewsCategoryList.get(position);
        holder.mTitle.setText(newsCategory.getTypeName());
        // Looked up on each bind, so a recycled holder carries the list of the type it now shows.
        holder.newsList = mNewsListByCategory.get(newsCategory.getTypeGuid());
    }

    @Override
    public int getItemCount() {
        return mNewsCategoryList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView mTitle;
        List<News> newsList;

        ViewHolder(View itemView) {
            super(itemView);
            mTitle = itemView.findViewById(R.id.tv_title);
            // The JSON is built when the row is tapped, from whatever list is bound then, and is
            // passed as one string extra named newsList.
            itemView.setOnClickListener(v -> {
                Intent intent = new Intent(mContext, NewsListActivity.class);
                Gson gson = new Gson();
                intent.putExtra("newsList", gson.toJson(newsList));
                mContext.startActivity(intent);
            });
        }
    }
}
