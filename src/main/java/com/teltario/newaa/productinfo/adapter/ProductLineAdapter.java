/*
 * Shows a grid of product lines with field 2 as the name and field 3 as the image URL. Each bind
 * tags the image view with its URL and downloads the bitmap on a worker thread, then posts it to
 * the UI thread, where a result whose tag no longer matches is dropped. Nothing is cached, so
 * every rebind downloads again.
 */
package com.teltario.newaa.productinfo.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.teltario.newaa.util.Util;
import com.teltario.newaa.webservice.ApiUtils;
import com.teltario.newaa.webservice.item.BaseItem;

import java.util.ArrayList;

public class ProductLineAdapter extends BaseProductGridAdapter {
    public ProductLineAdapter(Context context, ArrayList<BaseItem> productList) {
        super(context, productList);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        final BaseProductsGridVH holder1 = (BaseProductsGridVH) holder;
        holder1.name.setText(mItemList.get(position).getField(2));
        final String img_url = mItemList.get(position).getField(3);
        // The tag is set before the thread starts, so any earlier download still running for this
        // holder will see a mismatch when it finishes.
        holder1.img.setTag(img_url);
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = ApiUtils.getBitmapFromUrl(img_url);
                ((Activity) mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A stale result returns before touching the view, leaving the image and
                        // spinner to the later bind's download.
                        if (holder1.img.getTag() != img_url) {
                            return;
                        }
                        if (bitmap != null) {
                            holder1.img.setImageBitmap(bitmap);
                        } else {
                            Util.log("Product information: Bitmap from " + img_url + " is NULL.");
                        }
                        // The spinner is hidden after success and failure alike.
                        holder1.pb.setVisibility(View.GONE);
                    }
                });
            }
        }).start();
        if (mOnItemClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener receives the position captured when this row was bound.
                    mOnItemClickListener.onItemClick(holder.itemView, position);
                }
            });
        }
    }
}
