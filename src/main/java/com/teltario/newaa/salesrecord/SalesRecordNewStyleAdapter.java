/*
 * Shows each Product as a sales card with name, date, point, serial, check number, status note and
 * brand logo. setData swaps the list without notifying, while setBrandList swaps the brand entries
 * and redraws. Points that are "N/A" or empty use the highlight colour. A brand logo comes from a
 * bundled drawable for ASUS or from the logo path of the first brand entry whose name matches the
 * product's, loaded by Glide without disk caching.
 */
package com.teltario.newaa.salesrecord;

import android.app.Activity;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.annimon.stream.Collectors;
import com.annimon.stream.Stream;
import com.teltario.newaa.GlideApp;
import com.teltario.newaa.R;
import com.teltario.newaa.util.CodeMapper;
import com.teltario.newaa.webservice.item.salserecords.CountryBrandItem;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

class SalesRecordNewStyleAdapter extends RecyclerView.Adapter<SalesRecordNewStyleAdapter.SalesInfoViewHolder> {

    private List<Product> mProductList;
    /**
     * Empty until setBrandList is called, and while it is empty no logo is loaded from a path.
     */
    private List<CountryBrandItem> mBrandList = new ArrayList<>();
    private Resources mRes;
    private Activity mActivity;

    SalesRecordNewStyleAdapter(RecyclerView conversationRecyclerView, Activity activity) {
        mProductList = new LinkedList<>();
        this.mActivity = activity;
        mRes = activity.getResources();
    }

    /**
     * Nothing is notified here, so the caller must refresh the RecyclerView after swapping the
     * data.
     */
    public void setData(List<Product> data) {
        mProductList = data;
    }

    public void setBrandList(List<CountryBrandItem> data) {
        mBrandList = data;
        notifyDataSetChanged();
    }

    @Override
    public SalesInfoViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.card_view_sales_info, viewGroup, false);
        return new SalesInfoViewHolder(v);
    }

    @Override
    public void onBindViewHolder(SalesInfoViewHolder holder, int position) {
        Product saleRecord = mProductList.get(position);

        Log.e("TAG", "onBindViewHolder: " + saleRecord.getmBrandName() );

        holder.mProductName.setText(saleRecord.getName());
        holder.mDate.setText(saleRecord.getDate());
        holder.mPoint.setText(mRes.getString(R.string.point) + " " + saleRecord.getPoint());
        holder.mSn.setText(mRes.getString(R.string.cardview_sn) + " " + saleRecord.getSn());
        // A null or empty check number leaves the line blank instead of showing a bare label.
        if ("".equals(saleRecord.getCn()) || saleRecord.getCn() == null) {
            holder.mCn.setText("");
        } else {
            holder.mCn.setText(mRes.getString(R.string.cardview_cn) + " " + saleRecord.getCn());
        }

        // An empty point is shown as the label followed by "N/A", coloured the same as a real
        // "N/A" value.
        if ("N/A".equals(saleRecord.getPoint())) {
            holder.mPoint.setTextColor(ContextCompat.getColor(mActivity, R.color.circle_hot));
        } else if ("".equals(saleRecord.getPoint())) {
            holder.mPoint.setText(mRes.getString(R.string.point) + " " + "N/A");
            holder.mPoint.setTextColor(ContextCompat.getColor(mActivity, R.color.circle_hot));
        } else {
            holder.mPoint.setTextColor(ContextCompat.getColor(mActivity, R.color.sales_record_title));
        }

        setupBrandLogo(holder, saleRecord);

        String status = saleRecord.getSnStatusCode();
        String note = mActivity.getResources().getString(R.string.note);
        // A non-empty status code is turned into text by CodeMapper using the buffer days; code
        // "23" also appends the record's own note. With no status, only the note is shown.
        if (!TextUtils.isEmpty(status)) {
            String statusStr = CodeMapper.getSnStatusText(status, saleRecord.getBufferyDays(), mActivity);
            if (status.equals("23")) {
                holder.mNote.setText(note + statusStr + " " + saleRecord.getNote());
            } else {
                holder.mNote.setText(note + statusStr);
            }
        } else {
            holder.mNote.setText(note + saleRecord.getNote());
        }
    }

    private void setupBrandLogo(SalesInfoViewHolder holder, Product product) {
        // Clearing first cancels any Glide load still aimed at this recycled view, so an earlier
        // row's logo cannot land here.
        GlideApp.with(mActivity).clear(holder.mIvBrand);
        if ("ASUS".equals(product.getmBrandName())) {
            holder.mIvBrand.setImageResource(R.drawable.ic_brand_asus);
        } else {
            holder.mIvBrand.setImageDrawable(null);
        }
        // Visibility set in this block is overwritten by the last check below, which shows the
        // logo exactly when the product's brand name is non-empty.
        if (mBrandList.size() > 0) {
            String logoPath = mBrandList.get(0).getBrandName();
            if (!"".equals(logoPath) && logoPath != null) {
                holder.mIvBrand.setVisibility(View.VISIBLE);

                // Keeps the brand entries whose name equals the product's; the first match's logo
                // path is loaded and replaces any bundled drawable set above.
                List<CountryBrandItem> filteredLogoPaths = Stream.of(mBrandList).filter(brandItem ->
                        brandItem.getBrandName().equals(product.getmBrandName())).distinct().collect(Collectors.toList());
                if (filteredLogoPaths.size() > 0) {
                    GlideApp.with(mActivity).load(filteredLogoPaths.get(0).getLogoPath()).centerInside().diskCacheStrategy(
                            DiskCacheStrategy.NONE).into(holder.mIvBrand);
                }
            } else {
                holder.mIvBrand.setVisibility(View.GONE);
            }
        } else {
            holder.mIvBrand.setVisibility(View.GONE);
        }
        if (!"".equals(product.getmBrandName()) && product.getmBrandName() != null) {
            holder.mIvBrand.setVisibility(View.VISIBLE);
        } else {
            holder.mIvBrand.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return mProductList.size();
    }

    /**
     * Looks up the card's views once, so binding a recycled card only sets their contents.
     */
    public static class SalesInfoViewHolder extends RecyclerView.ViewHolder {

        protected TextView mProductName;
        protected TextView mDate;
        protected TextView mPoint;
        protected TextView mSn;
        protected TextView mCn;
        protected TextView mNote;
        protected LinearLayout mDetailInfo;
        protected ImageView mIvBrand;

        public SalesInfoViewHolder(View rootView) {
            super(rootView);
            this.mProductName = (TextView) rootView.findViewById(R.id.productName);
            this.mDate = (TextView) rootView.findViewById(R.id.date);
            this.mPoint = (TextView) rootView.findViewById(R.id.point);
            this.mSn = (TextView) rootView.findViewById(R.id.sn);
            this.mCn = (TextView) rootView.findViewById(R.id.cn);
            this.mNote = (TextView) rootView.findViewById(R.id.note);
            this.mDetailInfo = (LinearLayout) rootView.findViewById(R.id.detail_info);
            this.mIvBrand = (ImageView) rootView.findViewById(R.id.iv_brand_image);
        }
    }
}
