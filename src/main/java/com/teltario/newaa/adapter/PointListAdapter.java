/*
 * Shows a flat list of PointListItem in which each entry is either a header or a model row,
 * depending on whether getHeader is non-null. getItemViewType picks the type from that test,
 * onCreateViewHolder inflates the matching layout, and onBindViewHolder fills the row by its
 * holder's class. setDataArray swaps the list without redrawing, so the caller must notify
 * afterwards. A header whose text is exactly No_Data shows the empty-list string resource instead.
 */
package com.teltario.newaa.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.teltario.newaa.R;
import com.teltario.newaa.webservice.item.salserecords.PointListItem;

import java.util.ArrayList;

/**
 * Rows of the point list page: a header row per product (an item built from a header text; the
 * header "No_Data" shows the empty-list text) followed by that product's models with their
 * points, period, spec, notice and a hot mark.
 */
public class PointListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;
    private static final String NO_DATA = "No_Data";

    private Activity mActivity;
    /**
     * Starts empty so the count is 0 before any data arrives; setDataArray may set it to null, and
     * getItemCount treats that as empty.
     */
    private ArrayList<PointListItem> mDataArray = new ArrayList<PointListItem>();

    /**
     * The recycler view argument is not used.
     */
    public PointListAdapter(RecyclerView recyclerView, Activity activity) {
        mActivity = activity;
    }

    /**
     * Stores the list without notifying; the caller redraws.
     */
    public void setDataArray(ArrayList<PointListItem> dataArray) {
        mDataArray = dataArray;
    }

    @Override
    public int getItemViewType(int position) {
        // Example: entries [header A, model, model, header B, model] give types 0, 1, 1, 0, 1.
        return mDataArray.get(position).getHeader() != null ? TYPE_HEADER : TYPE_ITEM;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == TYPE_HEADER) {
            return new HeaderViewHolder(inflater.inflate(R.layout.item_point_list_header, parent, false));
        }
        return new ItemViewHolder(inflater.inflate(R.layout.item_point_list, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        PointListItem item = mDataArray.get(position);
        // Branches on the holder's class rather than on the view type; both come from the same
        // getHeader test, so they agree.
        if (holder instanceof HeaderViewHolder) {
            HeaderViewHolder header = (HeaderViewHolder) holder;
            if (NO_DATA.equals(item.getHeader())) {
                header.mTitle.setText(R.string.point_list_no_data);
            } else {
                header.mTitle.setText(item.getHeader());
            }
            return;
        }

        ItemViewHolder row = (ItemViewHolder) holder;
        row.mModel.setText(item.getModelContent());
        // Shown as the point label, a space, then the value.
        row.mPoint.setText(mActivity.getString(R.string.point) + " " + item.getPoint());
        row.mPeriod.setText(item.getPeriod());
        String spec = item.getSPEC();
        // A null or empty spec hides its view, and otherwise the view is made visible again,
        // because a recycled row may have hidden it.
        if (spec != null && spec.length() > 0) {
            row.mSpec.setText(spec);
            row.mSpec.setVisibility(View.VISIBLE);
        } else {
            row.mSpec.setVisibility(View.GONE);
        }
        // The notice follows the same rule as the spec: a recycled row's earlier visibility must
        // be overwritten both ways.
        if (item.hasNotice()) {
            row.mNotice.setText(item.getNotice());
            row.mNotice.setVisibility(View.VISIBLE);
        } else {
            row.mNotice.setVisibility(View.GONE);
        }
        // The hot mark is set on every bind for the same recycling reason.
        row.mHot.setVisibility(item.isHotProduct() ? View.VISIBLE : View.GONE);
    }

    @Override
    public int getItemCount() {
        return mDataArray == null ? 0 : mDataArray.size();
    }

    static class HeaderViewHolder extends RecyclerView.ViewHolder {
        TextView mTitle;

        HeaderViewHolder(View view) {
            super(view);
            mTitle = (TextView) view.findViewById(R.id.point_list_header);
        }
    }

    static class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView mModel;
        TextView mPoint;
        TextView mPeriod;
        TextView mSpec;
        TextView mNotice;
        TextView mHot;

        ItemViewHolder(View view) {
            super(view);
            mModel = (TextView) view.findViewById(R.id.point_list_model);
            mPoint = (TextView) view.findViewById(R.id.point_list_point);
            mPeriod = (TextView) view.findViewById(R.id.point_list_period);
            mSpec = (TextView) view.findViewById(R.id.point_list_spec);
            mNotice = (TextView) view.findViewById(R.id.point_list_notice);
            mHot = (TextView) view.findViewById(R.id.point_list_hot);
        }
    }
}
