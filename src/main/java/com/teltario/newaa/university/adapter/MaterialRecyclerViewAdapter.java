/*
 * Binds the caller's list of UrlItem into rows inflated from material_item. Each bind sets the
 * row's title and installs a tap handler that starts an ACTION_VIEW intent for the item's URL
 * through the context given to the constructor. The list is kept as the same object, so changes to
 * it show only after the adapter is notified.
 */
package com.teltario.newaa.university.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.teltario.newaa.R;
import com.teltario.newaa.webservice.item.asusschool.UrlItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The course materials: one row per file showing its title; a tap opens the file's URL with the
 * system viewer.
 */
public class MaterialRecyclerViewAdapter extends RecyclerView.Adapter<MaterialRecyclerViewAdapter.ViewHolder> {

    private final Context mContext;
    private final List<UrlItem> mMaterials;

    public MaterialRecyclerViewAdapter(Context context, List<UrlItem> materials) {
        mContext = context;
        // A null list becomes an empty one, so getItemCount returns 0 instead of throwing.
        mMaterials = materials == null ? new ArrayList<>() : materials;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The parent is passed only for layout parameters; false leaves attaching the row to
        // RecyclerView.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.material_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        UrlItem item = mMaterials.get(position);
        holder.mTitle.setText(item.getTitle());
        // The listener is set again on every bind, so a recycled row opens the URL of the item it
        // now shows.
        holder.itemView.setOnClickListener(v -> {
            // A tap does nothing when the URL is null or is the literal text "null".
            if (item.getUrl() != null && !"null".equals(item.getUrl())) {
                mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(item.getUrl())));
            }
        });
    }

    @Override
    public int getItemCount() {
        return mMaterials.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView mTitle;

        ViewHolder(View itemView) {
            super(itemView);
            mTitle = itemView.findViewById(R.id.tv_material_title);
        }
    }
}
