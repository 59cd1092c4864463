/*
 * Shows a list of pictures, one per URL string. The context is taken from the parent when a holder
 * is created and is later cast to an Activity to post download results to the UI thread. Each bind
 * clears the image, shows the spinner, tags the view with its URL and fetches the bitmap on a
 * worker thread. A result is applied only if the tag still matches.
 */
package com.teltario.newaa.productinfo.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

import com.teltario.newaa.R;
import com.teltario.newaa.util.Util;
import com.teltario.newaa.webservice.ApiUtils;

import java.util.ArrayList;

public class ProductPicturesAdapter extends RecyclerView.Adapter<ProductPicturesAdapter.ViewHolder> {
    private Context mContext;
    /**
     * The constructor keeps this empty default when given null, so a null list shows zero items.
     */
    private ArrayList<String> mPictureUrls = new ArrayList<>();

    public ProductPicturesAdapter(ArrayList<String> pictureUrls) {
        if (pictureUrls != null) {
            mPictureUrls = pictureUrls;
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Captured on each holder creation, and bind relies on it being an Activity for
        // runOnUiThread.
        mContext = parent.getContext();
        View itemView =
                LayoutInflater.from(mContext).inflate(R.layout.product_picture_item, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final String img_url = mPictureUrls.get(position);
        // Each bind starts its own download thread; results from an earlier bind of a recycled
        // holder are dropped by comparing the URL tagged on it.
        holder.img.setTag(img_url);
        // Clearing first stops a recycled holder from showing its previous picture while the new
        // one loads.
        holder.img.setImageDrawable(null);
        holder.pb.setVisibility(View.VISIBLE);
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = ApiUtils.getBitmapFromUrl(img_url);
                ((Activity) mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A reference comparison: a result counts only while the tag is the very
                        // String object this bind stored.
                        if (holder.img.getTag() != img_url) {
                            return;
                        }
                        if (bitmap != null) {
                            holder.img.setImageBitmap(bitmap);
                        } else {
                            Util.log("Product information: Bitmap from " + img_url + " is NULL.");
                        }
                        holder.pb.setVisibility(View.GONE);
                    }
                });
            }
        }).start();
    }

    @Override
    public int getItemCount() {
        return mPictureUrls.size();
    }

    /**
     * The spinner id here is pb, not the progress_bar id used by the grid holder, so
     * product_picture_item must define img and pb.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView img;
        ProgressBar pb;

        public ViewHolder(View itemView) {
            super(itemView);
            img = (ImageView) itemView.findViewById(R.id.img);
            pb = (ProgressBar) itemView.findViewById(R.id.pb);
        }
    }
}
