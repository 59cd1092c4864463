/*
 * Shows a grid of entries with field 0 as the name and field 2 as the image URL. Every bind tags
 * the image view with its URL and starts a worker thread that fetches the bitmap and posts it to
 * the UI thread. There, a result whose tag no longer matches is dropped. Successful images for
 * HotProductItem entries are also stored on the entry as PNG bytes.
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
import com.teltario.newaa.webservice.item.productinfo.HotProductItem;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

public class ProductLevel2Adapter extends BaseProductGridAdapter {
    public ProductLevel2Adapter(Context context, ArrayList<BaseItem> levelList) {
        super(context, levelList);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        final BaseProductsGridVH holder1 = (BaseProductsGridVH) holder;
        holder1.name.setText(mItemList.get(position).getField(0));
        final String img_url = mItemList.get(position).getField(2);
        // A new thread is started on every bind; a download whose URL is no longer the one tagged
        // on the reused holder is ignored when it finishes.
        holder1.img.setTag(img_url);
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = ApiUtils.getBitmapFromUrl(img_url);
                ((Activity) mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The comparison is by reference, so the result applies only while the tag
                        // is the exact String object set by this bind; a rebind that tagged an
                        // equal but distinct string also makes this result count as stale.
                        if (holder1.img.getTag() != img_url) {
                            return;
                        }
                        if (bitmap != null) {
                            holder1.img.setImageBitmap(bitmap);
                            // Only HotProductItem entries keep the bytes, and the position
                            // captured at bind time is used as the index into mItemList.
                            if (mItemList.get(position) instanceof HotProductItem) {
                                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                                bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
                                byte[] byteArray = baos.toByteArray();
                                ((HotProductItem) mItemList.get(position))
                                        .storeImageByteArray(byteArray);
                            }
                        } else {
                            Util.log("Product information: Bitmap from " + img_url + " is NULL.");
                        }
                        // The spinner is hidden whether or not the download produced a bitmap.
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
