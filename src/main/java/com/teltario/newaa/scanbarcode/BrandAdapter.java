/*
 * Shows the selectable brand logos as image buttons, with at most one selected at a time. setData
 * rebuilds the list with two fixed entries first, followed by the given items. The first two rows
 * take a resource drawable chosen by brand id, and later rows load the item's logo path through
 * Glide. A click marks that row as the only selected item, redraws every row and hands the item to
 * the callback given to the constructor.
 */
package com.teltario.newaa.scanbarcode;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.recyclerview.widget.RecyclerView;

import com.teltario.newaa.GlideApp;
import com.teltario.newaa.R;
import com.teltario.newaa.util.BrandMapper;
import com.teltario.newaa.webservice.item.salserecords.CountryBrandItem;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter showing the selectable brand logos.
 */
class BrandAdapter extends RecyclerView.Adapter<BrandAdapter.ViewHolder> {

    private static final String TAG = "BrandAdapter";

    private List<CountryBrandItem> mBrandList = new ArrayList<>();
    private CountryBrandItem mCurrentBrandSelection;
    private Context mContext;

    CurrentBrandSelectCallback mCurrentBrandSelectCallback;

    private List<String> mBrandListString = new ArrayList<>();

    public BrandAdapter(Context mContext, CurrentBrandSelectCallback mIRecyclerView) {
        this.mContext = mContext;
        this.mCurrentBrandSelectCallback = mIRecyclerView;
    }

    /**
     * Replaces the list instead of appending to it, so positions 0 and 1 always hold the fixed
     * entries and the given brands start at position 2. Earlier selection flags are dropped with
     * the old list. brandList must not be null, because addAll would throw.
     */
    void setData(List<CountryBrandItem> brandList) {
        mBrandList = new ArrayList<>();

        genDefaultBrands();
        this.mBrandList.addAll(brandList);
        notifyDataSetChanged();
    }

    /**
     * onBindViewHolder treats positions below 2 as these entries. Adding or removing one here
     * means changing that threshold as well.
     */
    private void genDefaultBrands() {
        CountryBrandItem brand_auto = new CountryBrandItem();
        brand_auto.setBrandId("AUTO");
        mBrandList.add(brand_auto);

        CountryBrandItem brand_asus = new CountryBrandItem();
        brand_asus.setBrandId("ASUS");
        mBrandList.add(brand_asus);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_scanbarcode_comapny_brand,
                        parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        // Both branches are needed because a recycled holder keeps the selected state of the item
        // it showed before.
        if (mBrandList.get(position).isSelect()) {
            holder.brandImage.setSelected(true);
        } else {
            holder.brandImage.setSelected(false);
        }
        // Clearing every other item's flag keeps at most one item selected. Rebinding all rows
        // redraws the old selection as unselected. The callback fires on every click, including a
        // repeat click on the item already selected.
        holder.brandImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                for (int i = 0; i < mBrandList.size(); i++) {
                    if (i == position) {
                        mBrandList.get(i).setSelect(true);
                        mCurrentBrandSelection = mBrandList.get(i);
                    } else {
                        mBrandList.get(i).setSelect(false);
                    }
                }
                notifyDataSetChanged();
                mCurrentBrandSelectCallback.getBrandItem(mCurrentBrandSelection);
            }
        });

        // Positions 0 and 1 are the entries made by genDefaultBrands, which only have a brand id,
        // so BrandMapper maps that id to a drawable resource. Later positions load the item's logo
        // path centred inside the button, with Glide's disk cache turned off for the load.
        if (position < 2) {
            holder.brandImage.setImageDrawable(
                    mContext.getResources()
                            .getDrawable(BrandMapper
                                    .getBrandDrawable(mBrandList.get(position).getBrandId())));

        } else {
            GlideApp.with(mContext)
                    .load(mBrandList.get(position).getLogoPath())
                    .centerInside()
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .into(holder.brandImage);
        }

    }

    @Override
    public int getItemCount() {
        return mBrandList.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        private ImageButton brandImage;

        public ViewHolder(View itemView) {
            super(itemView);
            brandImage = itemView.findViewById(R.id.iv_btn_brand_item);
        }
    }

    /**
     * Receives the item the user just tapped, after the adapter has updated every select flag.
     */
    public interface CurrentBrandSelectCallback {
        void getBrandItem(CountryBrandItem brandItem);
    }

}
