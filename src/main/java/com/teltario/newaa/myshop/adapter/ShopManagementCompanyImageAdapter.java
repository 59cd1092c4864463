/*
 * Shows a list of images as a two-column grid, where row p holds list item 2p on the left and item
 * 2p+1 on the right. Each item's getFileGuid string is Base64-decoded into bitmap bytes and passed
 * to Glide. A tap stores the whole list on the IChannelApp singleton and starts ShowImageActivity
 * with the flat list index under "POSITION", so the viewer gets the list from the singleton and
 * not from the intent. mContext is captured in onCreateViewHolder, and binding uses it for Glide.
 */
package com.teltario.newaa.myshop.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.teltario.newaa.IChannelApp;
import com.teltario.newaa.R;
import com.teltario.newaa.pba.ShowImageActivity;
import com.teltario.newaa.webservice.item.register.ImageItem;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

public class ShopManagementCompanyImageAdapter extends RecyclerView.Adapter<ShopManagementCompanyImageAdapter.ViewHolder> {

    /**
     * Taken from the parent's context when a holder is created, and used both for Glide loads and
     * for starting the viewer activity.
     */
    private Context mContext;
    private List<ImageItem> mImageList = new ArrayList<>();

    /**
     * The list reference is kept as given, so the caller's list and this adapter share the same
     * data.
     */
    public ShopManagementCompanyImageAdapter(List<ImageItem> list) {
        mImageList = list;
    }

    @Override
    public ShopManagementCompanyImageAdapter.ViewHolder onCreateViewHolder(final ViewGroup viewGroup, int viewType) {
        mContext = viewGroup.getContext();
        View view= LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_shop_management_company_image,viewGroup,false);
        // Each holder gets a listener that turns its row position back into a flat list index.
        return new ShopManagementCompanyImageAdapter.ViewHolder(view,new ShopManagementCompanyImageAdapter.ViewHolder.ViewHolderClickListener() {

            @Override
            public void onClickLeft(int position) {
                Intent intent = new Intent(mContext, ShowImageActivity.class);
                // The viewer's list travels through the app singleton, and the intent carries only
                // the index.
                IChannelApp.getInstance().setImageList(mImageList);
                Bundle bundle = new Bundle();
                // The left cell of row p is item 2p, so a tap on row 3 opens index 6, which is
                // stored boxed as a Serializable Integer.
                bundle.putSerializable("POSITION", (position * 2));
                intent.putExtras(bundle);
                mContext.startActivity(intent);
            }

            @Override
            public void onClickRight(int position) {
                Intent intent = new Intent(mContext, ShowImageActivity.class);
                IChannelApp.getInstance().setImageList(mImageList);
                Bundle bundle = new Bundle();
                // The right cell of row p is item 2p+1, so row 3 opens index 7.
                bundle.putSerializable("POSITION", (position * 2 + 1));
                intent.putExtras(bundle);
                mContext.startActivity(intent);
            }
        });
    }

    @Override
    public void onBindViewHolder(ShopManagementCompanyImageAdapter.ViewHolder viewHolder, final int position) {
        // Any exception while decoding or loading hides both cells of the row and logs the row
        // number. An example is the IllegalArgumentException that Base64.decode throws on
        // malformed input.
        try {
            // Left image
            if (mImageList.size() > position * 2 && mImageList.get(position * 2) != null) {
                // Reached only when the list is long enough and the item is not null, so with 5
                // items row 2 shows item 4 on the left and hides the right cell.
                byte[] imageBuffer = Base64.decode(mImageList.get(position * 2).getFileGuid(), Base64.DEFAULT);
                final Bitmap bitmap = BitmapFactory.decodeByteArray(imageBuffer, 0, imageBuffer.length);
                viewHolder.ivLeft.setVisibility(View.VISIBLE);
                Glide.with(mContext).load(bitmap).fitCenter().fitCenter().into(viewHolder.ivLeft);
            } else {
                // Visibility is reset on every bind because holders are recycled. INVISIBLE keeps
                // the empty cell's space in the layout.
                viewHolder.ivLeft.setVisibility(View.INVISIBLE);
            }

            // Right image
            if (mImageList.size() > position * 2 + 1 && mImageList.get(position * 2 + 1) != null) {
                // Index 2p+1 is the right cell, so row 1 decodes item 3.
                byte[] imageBuffer = Base64.decode(mImageList.get(position * 2 + 1).getFileGuid(), Base64.DEFAULT);
                final Bitmap bitmap = BitmapFactory.decodeByteArray(imageBuffer, 0, imageBuffer.length);
                viewHolder.ivRight.setVisibility(View.VISIBLE);
                Glide.with(mContext).load(bitmap).fitCenter().fitCenter().into(viewHolder.ivRight);
            } else {
                viewHolder.ivRight.setVisibility(View.INVISIBLE);
            }
        } catch (Exception e) {
            Log.e("ShopMgmtCompanyImage", "Failed to bind images for row " + position, e);
            viewHolder.ivLeft.setVisibility(View.INVISIBLE);
            viewHolder.ivRight.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Clicks on either image are forwarded to the adapter's listener along with the holder's
     * layout position.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        public ImageView ivLeft;
        public ImageView ivRight;
        private ShopManagementCompanyImageAdapter.ViewHolder.ViewHolderClickListener listener;

        public interface ViewHolderClickListener {
            void onClickLeft(int position);
            void onClickRight(int position);
        }

        public ViewHolder(View view, ShopManagementCompanyImageAdapter.ViewHolder.ViewHolderClickListener itemListener) {
            super(view);
            ivLeft = view.findViewById(R.id.iv_left);
            ivRight = view.findViewById(R.id.iv_right);
            listener = itemListener;
            ivLeft.setOnClickListener(this);
            ivRight.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // The clicked view's id picks the side, and clicks on any other id are ignored.
            switch (view.getId()) {
                case R.id.iv_left:
                    listener.onClickLeft(getLayoutPosition());
                    break;
                case R.id.iv_right:
                    listener.onClickRight(getLayoutPosition());
                    break;
            }
        }
    }

    @Override
    public int getItemCount() {
        // Rows are ceil(size/2), so 5 items give 3 rows, 4 give 2 and 0 give 0. The cast to double
        // stops integer division from cutting 5/2 down to 2.
        return (int) Math.ceil((double)mImageList.size()/2);
    }
}
