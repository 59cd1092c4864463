/*
 * Binds a list of RMAItem records to rows inflated from rma_item, reusing row views through a
 * ViewHolder stored as each view's tag. isQueryRMA decides which of the main and sub query text
 * views shows the RMA number and which shows the serial number. Each item's REPAIR_TAG decides
 * whether the close date row is hidden, filled with the estimated or closed date, or cleared. Only
 * the first row keeps its main field layout visible.
 */
package com.teltario.newaa.repair;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teltario.newaa.R;

import java.util.ArrayList;

public class RMAAdapter extends BaseAdapter {
    final Context mContext;
    /**
     * The adapter keeps the caller's list itself, and both getCount and getView read from it on
     * every call.
     */
    final ArrayList<RMAItem> mRMAList;
    boolean isQueryRMA = true;
    boolean isQuerySN = false;
    
    public RMAAdapter(Context context, ArrayList<RMAItem> rma_list) {
        mContext = context;
        mRMAList = rma_list;
    }
    
    /**
     * isQueryRMA is read only when a row view is inflated, so set it before the list first draws.
     * Recycled rows keep the field mapping they were built with.
     */
    public void setQueryRMA(boolean is_query_rma) {
    	this.isQueryRMA = is_query_rma;
    }
    
    public void setQuerySN(boolean is_query_sn) {
    	this.isQuerySN = is_query_sn;
    }

    @Override
    public int getCount() {
        return mRMAList.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Caches the row's child views so findViewById runs once per inflated row, not on every bind.
     */
    class ViewHolder {
    	RelativeLayout rootLayout;
        TextView rmaNo;
        TextView SN;
        TextView receiveDate;
        TextView status;
        TextView closeDate;
        TextView closeDate_title;
        TextView rmaCenter;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.rma_item, null);
            holder = new ViewHolder();
            holder.rootLayout = (RelativeLayout) convertView.findViewById(R.id.main_field_layout);
            // Querying by RMA puts the RMA number in the main field and the serial number in the
            // sub field, and otherwise the two swap. For example, with isQueryRMA false,
            // main_query_field shows the serial number.
            if (isQueryRMA) {
	            holder.rmaNo = (TextView) convertView.findViewById(R.id.main_query_field);
	            holder.SN = (TextView) convertView.findViewById(R.id.sub_query_field);
            } else {
            	holder.rmaNo = (TextView) convertView.findViewById(R.id.sub_query_field);
	            holder.SN = (TextView) convertView.findViewById(R.id.main_query_field);
            }
            holder.receiveDate = (TextView) convertView.findViewById(R.id.receivedate);
            holder.status = (TextView) convertView.findViewById(R.id.status);
            holder.closeDate_title = (TextView) convertView.findViewById(R.id.closedate_title);
            holder.closeDate = (TextView) convertView.findViewById(R.id.closedate);
            holder.rmaCenter = (TextView) convertView.findViewById(R.id.rma_center);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        
        // set fields
        holder.rmaNo.setText(mContext.getString(R.string.repair_rma_no) + "  " + mRMAList.get(position).getField(RMAItem.RMA_NO));
        // Both labels are rebuilt on every bind from the item's fields, so a recycled row never
        // keeps the previous item's numbers.
        holder.SN.setText(mContext.getString(R.string.repair_sn) + " # " + mRMAList.get(position).getField(RMAItem.PRODUCT_SN));
        // hide the main field layout for every row after the first
        if (position > 0)
        	holder.rootLayout.setVisibility(View.GONE);
        else
        	holder.rootLayout.setVisibility(View.VISIBLE);
        // set receive date
        holder.receiveDate.setText(mRMAList.get(position).getField(RMAItem.RECEIVE_DATE));
        // set status
        holder.status.setText(mRMAList.get(position).getField(RMAItem.STATUS));
        // set RMA center
        holder.rmaCenter.setText(mRMAList.get(position).getField(RMAItem.RMA_CENTER));
        // set Closed/Estimated Date
        holder.closeDate_title.setVisibility(View.VISIBLE);
        holder.closeDate.setVisibility(View.VISIBLE);
        // The tag comparison uses equals on the item's REPAIR_TAG and is case-sensitive. The
        // default empty tag, or a value like "Apply", falls through to the final branch.
        if (mRMAList.get(position).REPAIR_TAG.equals("apply")) {
        	// set closed/estimated date hidden if repair status == apply
        	holder.closeDate_title.setVisibility(View.GONE);
        	// Close date visibility is restored above for every row before the "apply" branch
        	// hides it. Other tag values clear the previous row's date text.
        	holder.closeDate.setVisibility(View.GONE);
        } else if (mRMAList.get(position).REPAIR_TAG.equals("repair")) {
        	// set estimated date if repair status == repair
    		holder.closeDate.setText(mRMAList.get(position).getField(RMAItem.ESTIMATED_DATE));
        } else if (mRMAList.get(position).REPAIR_TAG.equals("closed")) {
        	// set closed date if repair status == closed
    		holder.closeDate.setText(mRMAList.get(position).getField(RMAItem.CLOSED_DATE));
        } else {
        	holder.closeDate.setText("");
        }
        return convertView;
    }

}
