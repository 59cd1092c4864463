/*
 * Shows a list of banners in a RecyclerView, loading each banner's "P" image with Glide from a URL
 * built out of the image's file path, id and extension. Tapping a banner opens ShowImageActivity
 * with the "C" images of all banners and the index of the tapped one. Binding falls back to a
 * default image whenever a banner's data doesn't fit.
 */
package com.teltario.newaa.home;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.annimon.stream.Stream;
import com.teltario.newaa.R;
import com.teltario.newaa.pba.ShowImageActivity;
import com.teltario.newaa.util.Util;
import com.teltario.newaa.webservice.item.companyinfo.BannerItem;
import com.teltario.newaa.webservice.item.register.ImageItem;
import com.bumptech.glide.Glide;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class BannerAdapter extends RecyclerView.Adapter<BannerAdapter.ViewHolder> {
    /**
     * Replaced by the constructor's list, which is used as given; getItemCount reads its size, so
     * it must not be null.
     */
    private List<BannerItem> mBannerList = new ArrayList<>();
    /**
     * Rebuilt from scratch by every getImageList call.
     */
    private List<ImageItem> mImageList = new ArrayList<>();
    /**
     * Taken from the parent in onCreateViewHolder, so it is set before any bind uses it for Glide,
     * toasts and intents.
     */
    private Context mContext;

    public BannerAdapter(List<BannerItem> bannerList) {
        this.mBannerList = bannerList;
    }

    @Override
    public ViewHolder onCreateViewHolder(final ViewGroup viewGroup, int i) {
        mContext = viewGroup.getContext();
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.item_homepage_edm, viewGroup, false);
        // The item-level listener does nothing; taps are handled by the image's own listener set
        // in onBindViewHolder.
        return new ViewHolder(view, new ViewHolder.ViewHolderClickListener() {
            @Override
            public void clickOnView(View v, int pos) {


            }
        });
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // single() throws unless exactly one image has attribute "P" (case-insensitive). Zero or
        // several matches land in the outer catch, which shows the default banner without a
        // click handler.
        try {
            if (mBannerList.get(position).getImageList() != null) {
                ImageItem img = Stream.of(mBannerList.get(position).getImageList())
                        .filter(item -> "P"
                                .equalsIgnoreCase(item.getAttribute1())).single();
                String imgUrl = getPicUrl(img.getFilePath(), img.getFileGuid(), img.getFileExt());
                Glide.with(mContext).load(imgUrl).error(R.drawable.img_default_banner).fitCenter()
                        .into(holder.previewImage);
                // The listener captures this bind's position; a recycled holder gets a new
                // listener on its next bind.
                holder.previewImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            Intent intent = new Intent(mContext, ShowImageActivity.class);
                            Bundle b = new Bundle();
                            // The viewer gets the "C" image of every banner, not just this one,
                            // plus the index of this banner's image in that list. Banners
                            // without a "C" image are absent from it.
                            List<ImageItem> images = getImageList();
                            List<ImageItem> bannerImages = mBannerList.get(position).getImageList();
                            int index = 0;
                            // Finds the first "C" image that belongs to this banner. Example:
                            // banners A and C have "C" images a and c and banner B has none, so
                            // images is [a, c] and tapping C gives index 1. With no match, index
                            // ends at images.size().
                            while (index < images.size() && !bannerImages.contains(images.get(index))) {
                                index++;
                            }
                            b.putSerializable("URL", (Serializable) images);
                            intent.putExtras(b);
                            intent.putExtra("POSITION", index);
                            mContext.startActivity(intent);
                        } catch (Exception e) {
                            Toast.makeText(mContext,
                                    mContext.getString(R.string.cannot_connect_to_server_err),
                                    Toast.LENGTH_SHORT)
                                    .show();
                        }
                    }
                });
            } else {
                Glide.with(mContext).load(R.drawable.img_default_banner).fitCenter()
                        .into(holder.previewImage);
                // Clearing the listener keeps a recycled holder from opening the viewer with a
                // previous banner's data.
                holder.previewImage.setOnClickListener(null);
            }
        } catch (Exception e) {
            // Failures are logged and the default banner is shown without a click handler.
            Log.w("BannerAdapter", "Cannot bind banner at " + position, e);
            Glide.with(mContext).load(R.drawable.img_default_banner).fitCenter()
                    .into(holder.previewImage);
            holder.previewImage.setOnClickListener(null);
        }
    }

    @Override
    public int getItemCount() {
        return mBannerList.size();
    }

    /**
     * Joins the base URL, path, id and extension: path "x/y", id "g" and extension "jpg" give the
     * base URL followed by "x/y/g.jpg".
     */
    private String getPicUrl(String FilePath, String FileGuid, String FileExt) {
        return Util.PBA_IMAGE_LIST.URL + FilePath + "/" + FileGuid + "." + FileExt;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public ImageView previewImage;

        private ViewHolderClickListener listener;

        public ViewHolder(View itemView, ViewHolderClickListener listener) {
            super(itemView);
            previewImage = (ImageView) itemView.findViewById(R.id.iv_pic);
            this.listener = listener;
            itemView.setOnClickListener(this);
        }

        /**
         * Reports the holder's layout position to the listener given at construction.
         */
        @Override
        public void onClick(View view) {
            this.listener.clickOnView(view, getLayoutPosition());
        }

        public interface ViewHolderClickListener {

            void clickOnView(View v, int Position);
        }

    }

    /**
     * Collects each banner's single "C" image in banner order. A banner with no "C" image, with
     * several of them, or with an image whose attribute is null throws inside the loop and is
     * skipped, so the list can be shorter than the banner list.
     */
    private List<ImageItem> getImageList() {
        mImageList = new ArrayList<>();
        for (BannerItem item : mBannerList) {
            try {
                ImageItem img = Stream.of(item.getImageList()).filter(
                        p -> p.getAttribute1()
                                .equalsIgnoreCase("C"))
                        .single();
                mImageList.add(img);
            } catch (Exception e) {
                e.toString();
            }
        }
        return mImageList;

    }
}
