/*
 * Shows a grid or list of home-page menu entries, each with a title, an icon and an optional count
 * badge, and runs the entry's action when its row is tapped. Each ViewHolder forwards taps through
 * a small callback interface to the adapter, which looks up the MenuFunctionItem at the tapped
 * position and calls execute with the hosting Activity.
 */
package com.teltario.newaa.home;

import android.app.Activity;
import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.teltario.newaa.R;

import java.util.ArrayList;

public class MenuAdapter extends RecyclerView.Adapter<MenuAdapter.ViewHolder>{
    /**
     * Registers itself on the whole row view, so a tap anywhere on the row counts.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        public TextView red_dot;
        public ImageView icon;
        public TextView name;
        private final FrameLayout dotLayout;
        private final float dotTextSize;
        private ViewHolderClickListener listener;

        public interface ViewHolderClickListener{
            void clickOnView(View v, int position);
        }

        public ViewHolder(View itemView, ViewHolderClickListener itemListener) {
            super(itemView);
            icon = (ImageView)itemView.findViewById(R.id.icon);
            red_dot = (TextView)itemView.findViewById(R.id.dot_txt);
            // Records the badge text size from the layout, in pixels, so a bind can restore it
            // after another bind set it to zero.
            dotTextSize = red_dot.getTextSize();
            name = (TextView)itemView.findViewById(R.id.name);
            listener = itemListener;
            dotLayout = (FrameLayout) itemView.findViewById(R.id.dot_layout);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Reports the row's position in the current layout so the adapter can find the
            // matching entry.
            listener.clickOnView(v, getLayoutPosition());
        }
    }

    private ArrayList<MenuFunctionItem> mFunctionList;
    private Context mContext;

    public MenuAdapter(ArrayList<MenuFunctionItem> functionList) {
        super();
        mFunctionList = new ArrayList<>();
        mFunctionList = functionList;
    }

    @Override
    public MenuAdapter.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        mContext = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View target = inflater.inflate(R.layout.item_homepage_menu, parent, false);
        final MenuAdapter.ViewHolder viewHolder = new MenuAdapter.ViewHolder(target, new MenuAdapter.ViewHolder.ViewHolderClickListener() {
            @Override
            public void clickOnView(View v, int position) {
                // Requires the RecyclerView's context to be an Activity; any other context makes
                // this cast throw.
                mFunctionList.get(position).execute((Activity) parent.getContext());
            }
        });
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(MenuAdapter.ViewHolder holder, int position) {
        String functionName = mContext.getResources().getString(mFunctionList.get(position).getTitleRes());
        holder.name.setText(functionName);
        holder.icon.setImageResource(mFunctionList.get(position).getImageRes());

        if (mFunctionList.get(position).needRedDot()) {

            int number = mFunctionList.get(position).getRedDotNumber();
            // Restores the pixel size first, because a recycled holder may have shrunk the text to
            // zero for an empty dot.
            holder.red_dot.setTextSize(TypedValue.COMPLEX_UNIT_PX, holder.dotTextSize);
            // Counts of 99 or more, e.g. 150, are capped to "99+" on a wider background.
            if (number >= 99) {
                holder.red_dot.setText("99+");
                holder.red_dot.setBackgroundResource(R.drawable.notification_medium_value_dot);
            } else if (number <= 0) {
                holder.red_dot.setText("");
                holder.red_dot.setTextSize(0);
                holder.red_dot.setBackgroundResource(R.drawable.notification_dot);
            } else {
                // Counts 1 to 98 are shown exactly on the small dot background.
                holder.red_dot.setText(Integer.toString(number));
                holder.red_dot.setBackgroundResource(R.drawable.notification_small_value_dot);
            }
            holder.red_dot.setVisibility(View.VISIBLE);
        } else {
            holder.red_dot.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return mFunctionList.size();
    }
}
