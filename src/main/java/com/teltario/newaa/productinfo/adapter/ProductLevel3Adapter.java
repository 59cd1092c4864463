/*
 * Shows a grid of products with field 1 as the name and field 2 as the image URL, showing the
 * spinner and starting a worker-thread download on every bind. On the UI thread, only the view
 * updates depend on the holder still carrying this bind's URL tag. The downloaded image is stored
 * as PNG bytes on the ProductItem at the bound position even when the holder has been rebound
 * since. Every entry must therefore be a ProductItem.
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
import com.teltario.newaa.webservice.item.productinfo.ProductItem;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

public class ProductLevel3Adapter extends BaseProductGridAdapter {
    public ProductLevel3Adapter(Context context, ArrayList<BaseItem> productList) {
        super(context, productList);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        final BaseProductsGridVH holder1 = (BaseProductsGridVH) holder;
        holder1.name.setText(mItemList.get(position).getField(1));
        final String img_url = mItemList.get(position).getField(2);
        holder1.img.setTag(img_url);
        // Set visible on every bind, because a recycled holder may still have the spinner hidden
        // from an earlier completed download.
        holder1.pb.setVisibility(View.VISIBLE);
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = ApiUtils.getBitmapFromUrl(img_url);
                ((Activity) mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A reference comparison: it is true only if the tag is still the same
                        // String object this bind stored.
                        final boolean stillBound = holder1.img.getTag() == img_url;
                        if (bitmap != null) {
                            if (stillBound) holder1.img.setImageBitmap(bitmap);
                            ByteArrayOutputStream baos = new ByteArrayOutputStream();
                            bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
                            byte[] byteArray = baos.toByteArray();
                            ((ProductItem) mItemList.get(position)).storeImageByteArray(byteArray);
                        } else {
                            Util.log("Product information: Bitmap from " + img_url + " is NULL.");
                        }
                        // Spinner is hidden after success or failure alike, if the holder still shows this item.
                        if (stillBound) holder1.pb.setVisibility(View.GONE);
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
