package com.teltario.newaa.home;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.teltario.newaa.R;

import java.util.ArrayList;

/**
 * Lists tab entries as icon, name and an optional unread badge.
 */
public class HomeTabListAdapter extends RecyclerView.Adapter<HomeTabListAdapter.ViewHolder> {
  private ArrayList<IchannelFunction> mFunctionList = new ArrayList<>();
  private Context mContext;

  public HomeTabListAdapter(ArrayList<IchannelFunction> _item) {

    mFunctionList = _item;
  }

  @Override
  public ViewHolder onCreateViewHolder(final ViewGroup viewGroup, int i) {
    mContext = viewGroup.getContext();
    View view = LayoutInflater.from(viewGroup.getContext())
        .inflate(R.layout.home_list_item, viewGroup, false);
    return new ViewHolder(view, new ViewHolder.ViewHolderClickListener() {
      @Override
      public void clickOnView(View v, int pos) {
        // Assumes the parent's context is an Activity; a wrapped context throws
        // ClassCastException.
        mFunctionList.get(pos).execute((Activity) viewGroup.getContext());
      }
    });
  }

  @Override
  public void onBindViewHolder(ViewHolder holder, int position) {
    String functionString = mContext.getResources()
        .getString(mFunctionList.get(position).getTitleRes());
    holder.name.setText(functionString);
    holder.icon.setImageResource(mFunctionList.get(position).getImageRes());
   if(mFunctionList.get(position).needRedDot() == true) {
      int unReadMsgCount = mFunctionList.get(position).getRedDotNumber();
      // Badge shows "99+" at 99 or more, a plain dot at zero or below, and the exact number
      // otherwise, e.g. 5 shows "5".
      if( unReadMsgCount >= 99 ) {
         holder.red_dot.setText("99+");
         holder.red_dot.setBackgroundResource(R.drawable.notification_medium_value_dot);
      } else if (unReadMsgCount <= 0) {
         holder.red_dot.setText("");
         // Text size 0 hides any text. The other branches never restore it, so a recycled holder
         // keeps size 0 after showing a plain dot.
         holder.red_dot.setTextSize(0);
         holder.red_dot.setBackgroundResource(R.drawable.notification_dot);
      }else {
          holder.red_dot.setText(Integer.toString(unReadMsgCount));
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

  public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    public ImageView icon;
    public TextView red_dot;
    public TextView name;
    private ViewHolderClickListener listener;
    private final FrameLayout dotLayout;
    public ViewHolder(View itemView, ViewHolderClickListener listener) {
      super(itemView);
      icon = itemView.findViewById(R.id.icon);
      red_dot = itemView.findViewById(R.id.dot_txt);
      name = itemView.findViewById(R.id.name);
      this.listener = listener;
      dotLayout = (FrameLayout) itemView.findViewById(R.id.dot_layout);
      itemView.setOnClickListener(this);


    }

    @Override
    public void onClick(View view) {
      this.listener.clickOnView(view, getLayoutPosition());
    }

    public interface ViewHolderClickListener {

      void clickOnView(View v, int Position);
    }
  }
}
