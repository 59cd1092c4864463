/*
 * Abstract RecyclerView adapter that leaves item count, view creation and binding to subclasses
 * and adds one shared item-click listener slot for them to call.
 */
package com.teltario.newaa;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

public abstract class BaseRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Null until setOnItemClickListener is first called, so subclasses reading it directly must
     * allow for that.
     */
    public OnItemClickListener mOnItemClickListener;
    private final OnItemClickListener nullClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
        }
    };

    @Override
    public abstract int getItemCount();

    @Override
    public abstract void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position);

    @Override
    public abstract RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType);

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        // Passing null installs a no-op listener instead, so after any call to this setter the
        // field is never null.
        if (onItemClickListener == null) {
            this.mOnItemClickListener = this.nullClickListener;
        } else {
            this.mOnItemClickListener = onItemClickListener;
        }
    }
}
