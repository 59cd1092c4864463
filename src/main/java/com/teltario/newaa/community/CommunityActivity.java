/*
 * Lists the vendor's social media links from CommunityApi. When the list for the user's website
 * is empty, the global list is asked for. A tap opens the link, in its native app when installed.
 */
package com.teltario.newaa.community;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.teltario.newaa.R;
import com.teltario.newaa.util.UiUtil;
import com.teltario.newaa.util.Util;
import com.teltario.newaa.webservice.ApiUtils;
import com.teltario.newaa.webservice.api.CommunityApi;
import com.teltario.newaa.webservice.item.official.CommunityItem;

import java.util.ArrayList;
import java.util.List;

public class CommunityActivity extends AppCompatActivity {

    private static final String LOG_TAG = "CommunityActivity";

    /**
     * Backing list of mAdapter; it is replaced only inside mHandler.post, so the adapter never
     * sees it change off the main thread.
     */
    private final List<CommunityItem> mCommunityList = new ArrayList<>();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private RecyclerView.Adapter<ViewHolder> mAdapter;
    /**
     * Shown whenever the fetched list is empty, which includes after a failed request.
     */
    private TextView mTvNoData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_community);
        setupToolbar();
        mTvNoData = findViewById(R.id.noData);
        RecyclerView recyclerView = findViewById(R.id.rv_community);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Binding and getItemCount both read mCommunityList, so position n is always item n of
        // that list.
        mAdapter = new RecyclerView.Adapter<ViewHolder>() {
            @NonNull
            @Override
            public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                return new ViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.community_item, parent, false));
            }

            @Override
            public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
                CommunityItem item = mCommunityList.get(position);
                holder.mName.setText(item.getSocialMediaName());
                // The placeholder shows while the image loads and stays in place if the load
                // fails.
                Glide.with(CommunityActivity.this).load(item.getSocialMediaImage())
                        .placeholder(R.drawable.ic_main_community).into(holder.mIcon);
                // The listener is set again at each bind, so a recycled row opens the url of the
                // item it now shows.
                holder.itemView.setOnClickListener(v -> startActivity(
                        CommunityApi.getCommunityIntent(CommunityActivity.this, item.getSocialMediaUrl())));
            }

            @Override
            public int getItemCount() {
                return mCommunityList.size();
            }
        };
        recyclerView.setAdapter(mAdapter);
        fetchData();
    }

    private void fetchData() {
        // Any exception leaves the list empty: a failed first call never reaches the global
        // fallback, and a failed fallback keeps the empty first result.
        new Thread(() -> {
            List<CommunityItem> list = new ArrayList<>();
            try {
                list = ApiUtils.getArrayListFromApi(new CommunityApi());
                if (list.isEmpty()) {
                    list = ApiUtils.getArrayListFromApi(new CommunityApi().getGlobal());
                }
            } catch (Exception e) {
                Util.log(LOG_TAG, "fetch community list failed: " + e);
            }
            // An effectively final copy is needed because list is reassigned above and the lambda
            // must capture it.
            List<CommunityItem> result = list;
            // Views and the adapter are touched only on the main looper; notifyDataSetChanged
            // redraws every row after the list is swapped.
            mHandler.post(() -> {
                mCommunityList.clear();
                mCommunityList.addAll(result);
                mAdapter.notifyDataSetChanged();
                mTvNoData.setVisibility(result.isEmpty() ? View.VISIBLE : View.GONE);
            });
        }).start();
    }

    private void setupToolbar() {
        UiUtil.setFullscreenMode(this);
        Toolbar myToolbar = findViewById(R.id.toolbar);
        myToolbar.setTitleTextAppearance(this, R.style.Toolbar_TitleText);
        setSupportActionBar(myToolbar);
        ActionBar actionBar = getSupportActionBar();
        if (null != actionBar) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow enabled in setupToolbar arrives here as android.R.id.home and acts like
        // Back.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Holds the icon and name views, found once for each inflated row.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView mIcon;
        final TextView mName;

        ViewHolder(View itemView) {
            super(itemView);
            mIcon = itemView.findViewById(R.id.iv_icon);
            mName = itemView.findViewById(R.id.tv_name);
        }
    }
}
