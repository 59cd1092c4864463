/*
 * Shows the viewed-product history as a grid inflated from product_history_item, newest entry
 * first. Each bind wraps the entry's fields in a ProductItem and shows field 1 as the name. If the
 * wrapper already carries image bytes, they are decoded on the spot. Otherwise the image at the
 * field 2 URL is fetched on a worker thread and handed back to the UI thread, where it is shown
 * and stored on the wrapper as PNG bytes. Clicks report the index into the list, not the adapter
 * position.
 */
package com.teltario.newaa.productinfo.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.teltario.newaa.R;
import com.teltario.newaa.util.Util;
import com.teltario.newaa.webservice.ApiUtils;
import com.teltario.newaa.webservice.item.BaseItem;
import com.teltario.newaa.webservice.item.productinfo.ProductItem;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

public class ProductHistoryAdapter extends BaseProductGridAdapter {
    public ProductHistoryAdapter(Context context, ArrayList<BaseItem> productList) {
        super(context, productList);
    }

    /**
     * Swaps in the new list reference and redraws every row, without any per-item change events.
     */
    public void setDataList(ArrayList<BaseItem> dataList) {
        mItemList = dataList;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        BaseProductsGridVH vh;
        View itemView =
                LayoutInflater.from(mContext).inflate(R.layout.product_history_item, parent, false);
        vh = new BaseProductsGridVH(itemView);
        return vh;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // History is shown in reverse order, newest entry first
        final int convert_position = mItemList.size() - 1 - position;
        final BaseProductsGridVH holder1 = (BaseProductsGridVH) holder;
        // With five entries, adapter position 0 reads index 4 and position 4 reads index 0; the
        // entry's fields are wrapped so that the ProductItem accessors and image-byte methods can
        // be used.
        final ProductItem item = new ProductItem(mItemList.get(convert_position).getFields());
        holder1.name.setText(item.getField(1));
        final String img_url = item.getField(2);
        // Image bytes present: the bitmap is decoded synchronously and the spinner is hidden, with
        // no download.
        if (item.getImageByteArray() != null) {
            Bitmap bitmap =
                    BitmapFactory.decodeByteArray(item.getImageByteArray(), 0,
                            item.getImageByteArray().length);
            holder1.img.setImageBitmap(bitmap);
            holder1.pb.setVisibility(View.GONE);
        } else {
            // The download runs off the UI thread, and the result is posted back through the
            // Activity, so mContext must be an Activity or the cast fails.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final Bitmap bitmap = ApiUtils.getBitmapFromUrl(img_url);
                    ((Activity) mContext).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (bitmap != null) {
                                holder1.img.setImageBitmap(bitmap);
                                // Re-encodes as PNG, which is lossless, so the quality value 100
                                // has no effect on the bytes.
                                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                                bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
                                byte[] bAry = baos.toByteArray();
                                item.storeImageByteArray(bAry);
                            } else {
                                Util.log("Product information: Bitmap from " + img_url + " is NULL.");
                            }
                            // The spinner is hidden after success and failure alike.
                            holder1.pb.setVisibility(View.GONE);
                        }
                    });
                }
            }).start();
        }
        if (mOnItemClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // convert_position is the index into mItemList, so the listener must not treat
                    // it as an adapter position.
                    mOnItemClickListener.onItemClick(holder.itemView, convert_position);
                }
            });
        }
    }
}
