/*
 * Shows grouped records in an expandable list, where each group is either a date header or a
 * record whose children describe it. A caller passes the list in through setData, and the platform
 * then calls the count methods and getGroupView/getChildView to build the rows. A non-header group
 * has one row per serial-number entry, then a customer-info row, then a photo row. The photo row
 * holds a horizontal RecyclerView backed by a GalleryRecycleAdapter for that group. One scroll
 * position is kept in fields and shared across all photo rows, so it is restored each time a photo
 * row is bound.
 */
package com.teltario.newaa.pba;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.teltario.newaa.R;
import com.teltario.newaa.pba.model.PBAListViewModel;
import com.teltario.newaa.util.Util;

import java.util.ArrayList;
import java.util.List;

public class ExpandableListViewAdapter  extends BaseExpandableListAdapter {
    /**
     * Group data. setData replaces this with the caller's own list object rather than a copy, so
     * any later change the caller makes to that list shows up here.
     */
    private List<PBAListViewModel>  mPbalist = new ArrayList<>();
    private Context mContext;


    public ExpandableListViewAdapter(Context context) {
        mContext = context;
    }


    /**
     * Only swaps the backing list and does not refresh the list view on its own.
     */
    public void setData(List<PBAListViewModel> mpbalist) {
        mPbalist = mpbalist;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return mPbalist.get(groupPosition).getSnLists().get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    /**
     * Rebuilt on every photo-row bind. Only the most recent one is kept here.
     */
    private LinearLayoutManager mLinearLayoutManager;
    private GalleryRecycleAdapter mGalleryRecycleAdapter;
    /**
     * Scroll state of the photo strip, written by the scroll listener and read back on every
     * photo-row bind. It is a single pair for the whole adapter, so all groups share the last
     * saved position.
     */
    private int mLastPosition = 0;
    private int mLastOffset = 0;

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ItemViewHolder holder;
        // Row views are recycled, so every branch below must set the visibility of both layouts,
        // or an old row's state would leak into the new one.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.aa_pba_mainpage_child, null);
            holder = new ItemViewHolder();
            holder.tvChildProductName = convertView.findViewById(R.id.tv_productName);
            holder.tvChildSnNum = convertView.findViewById(R.id.tv_SNnumber);
            holder.rcPic = convertView.findViewById(R.id.rc_pics_item);
            holder.linearLayoutProduct = convertView.findViewById(R.id.linearProduct);
            holder.linearLayoutPics = convertView.findViewById(R.id.linearPics);
            holder.tvChildProductNo = convertView.findViewById(R.id.tv_productAmount);
            convertView.setTag(holder);
        } else {
            holder = (ItemViewHolder) convertView.getTag();
        }
        // Child rows follow the layout that getChildrenCount defines. With 3 serial-number
        // entries, children 0 to 2 are serial rows, child 3 (customerInfo) is the customer row and
        // child 4 (downImageListPosition) is the photo row.
        final int downImageListPosition = mPbalist.get(groupPosition).getSnLists().size() + 1;
        final int customerInfo = mPbalist.get(groupPosition).getSnLists().size();
        if (childPosition == downImageListPosition) {
            // An empty or null image list collapses the whole row, because both layouts are set to
            // GONE.
            if ((mPbalist.get(groupPosition).getImageLists() != null) && (mPbalist.get(groupPosition).getImageLists().size() != 0)) {
                holder.linearLayoutProduct.setVisibility(View.GONE);
                holder.linearLayoutPics.setVisibility(View.VISIBLE);
                // A fresh horizontal layout manager is given to the recycled RecyclerView each
                // time this row is bound.
                mLinearLayoutManager = new LinearLayoutManager(mContext);
                mLinearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                holder.rcPic.setLayoutManager(mLinearLayoutManager);
                // The listener is added on every bind of this row, and it writes into the
                // adapter-wide scroll fields.
                rcAddOnScrollListener(holder);
                // Moves the strip back to the last saved item and offset before the new gallery
                // adapter is attached.
                if (holder.rcPic.getLayoutManager() != null && mLastPosition >= 0) {
                    ((LinearLayoutManager) holder.rcPic.getLayoutManager()).scrollToPositionWithOffset(mLastPosition, mLastOffset);
                }
                mGalleryRecycleAdapter = new GalleryRecycleAdapter(mContext, groupPosition);
                mGalleryRecycleAdapter.setData(mPbalist);
                holder.rcPic.setAdapter(mGalleryRecycleAdapter);
            } else {
                holder.linearLayoutProduct.setVisibility(View.GONE);
                holder.linearLayoutPics.setVisibility(View.GONE);
            }
        } else if (childPosition == customerInfo) {
            // The customer row is hidden only when both name and phone/email are null. If just one
            // is null, the row still shows, with that text view given null.
            if ((mPbalist.get(groupPosition).getCustomerName() == null) && (mPbalist.get(groupPosition).getPhoneOrEmail() == null)) {
                holder.linearLayoutProduct.setVisibility(View.GONE);
                holder.linearLayoutPics.setVisibility(View.GONE);
            } else {
                holder.linearLayoutProduct.setVisibility(View.VISIBLE);
                holder.linearLayoutPics.setVisibility(View.GONE);
                holder.tvChildProductName.setText(mPbalist.get(groupPosition).getCustomerName());
                holder.tvChildSnNum.setText(mPbalist.get(groupPosition).getPhoneOrEmail());
                holder.tvChildProductNo.setVisibility(View.GONE);
            }
        } else {
            holder.linearLayoutProduct.setVisibility(View.VISIBLE);
            holder.linearLayoutPics.setVisibility(View.GONE);

            holder.tvChildProductName.setText(mPbalist.get(groupPosition).getSnLists().get(childPosition).getProductName());
            holder.tvChildSnNum.setText(mPbalist.get(groupPosition).getSnLists().get(childPosition).getSNnumber());
            holder.tvChildProductNo.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * When the strip's scroll state changes, saves the adapter position of the first attached
     * child and that child's left edge. getChildAt(0) returns null when nothing is attached, and in
     * that case the saved values stay as they were.
     */
    private void rcAddOnScrollListener(final ItemViewHolder itemViewHolder) {
        itemViewHolder.rcPic.clearOnScrollListeners();
        itemViewHolder.rcPic.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (recyclerView.getLayoutManager() != null) {
                    LinearLayoutManager pics = (LinearLayoutManager) itemViewHolder.rcPic.getLayoutManager();
                    View view = pics.getChildAt(0);
                    if (view != null) {
                        mLastOffset = view.getLeft();
                        mLastPosition = pics.getPosition(view);

                    }
                }
            }
        });
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Two extra rows per group, one for customer info and one for photos. The total is the
        // same even when those rows end up hidden.
        return mPbalist.get(groupPosition).getSnLists().size() + 2;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return mPbalist.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return mPbalist.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.aa_pba_mainpage_grandparent, null);
            holder = new GroupViewHolder();
            holder.linearDateLayout = convertView.findViewById(R.id.linear_dateLayout);
            holder.tvPbaListDate = convertView.findViewById(R.id.tv_PBA_date);
            holder.linearProductNameParent = convertView.findViewById(R.id.linear_productNameLayout);
            holder.tvProductName1stParent = convertView.findViewById(R.id.tv_productName1st);
            holder.tvProductName2ndParent = convertView.findViewById(R.id.tv_productName2nd);
            holder.tvProductNumberProfile = convertView.findViewById(R.id.tv_ProductNumProfile);
            holder.ivArrow = convertView.findViewById(R.id.img_arrow);
            convertView.setTag(holder);
        } else {
            holder = (GroupViewHolder) convertView.getTag();
        }
        // Header groups show only their date. Every other group shows a summary of its
        // serial-number entries.
        if (mPbalist.get(groupPosition).getViewType() == Util.PBA_GROUP_TYPE.PBA_HEADER) {
            holder.linearDateLayout.setVisibility(View.VISIBLE);
            holder.linearProductNameParent.setVisibility(View.GONE);
            holder.tvPbaListDate.setText(mPbalist.get(groupPosition).getDate());
        } else {
            holder.linearDateLayout.setVisibility(View.GONE);
            holder.linearProductNameParent.setVisibility(View.VISIBLE);
            holder.tvProductNumberProfile.setText(String.valueOf(mPbalist.get(groupPosition).getSnLists().size()));
            // Assumes a non-header group has at least one serial-number entry, because get(0) is
            // not guarded.
            holder.tvProductName1stParent.setText(mPbalist.get(groupPosition).getSnLists().get(0).getProductName());
            // Subtracting the two fixed extra rows gives the number of serial entries. The second
            // product name is shown only when there are at least two entries, and otherwise it is
            // blanked so a recycled view does not keep old text.
            if ((getChildrenCount(groupPosition) - 2) >= 2)
                holder.tvProductName2ndParent.setText(mPbalist.get(groupPosition).getSnLists().get(1).getProductName());
            else
                holder.tvProductName2ndParent.setText("");
        }

        // The arrow is decoded on every group bind. When the group is expanded, it is rotated 180
        // degrees and the row gets the expanded background colour.
        Bitmap bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ic_arrow_toggle);

        if (isExpanded) {
            Matrix matrix = new Matrix();
            matrix.setRotate(180);
            Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            holder.ivArrow.setImageBitmap(rotatedBitmap);
            convertView.setBackgroundResource(R.color.expandable_list_view_background);
        } else {
            holder.ivArrow.setImageBitmap(bitmap);
            convertView.setBackgroundResource(R.color.white);
        }
        return convertView;
    }

    public static class GroupViewHolder {
        public LinearLayout linearDateLayout;
        public TextView tvPbaListDate;
        public LinearLayout linearProductNameParent;
        public TextView tvProductName1stParent;
        public TextView tvProductName2ndParent;
        public TextView tvProductNumberProfile;
        public ImageView ivArrow;
    }

    public static class ItemViewHolder {
        public TextView tvChildProductName;
        public TextView tvChildSnNum;
        public TextView tvChildProductNo;
        public RecyclerView rcPic;
        public LinearLayout linearLayoutPics;
        public LinearLayout linearLayoutProduct;
    }

    @Override
    public boolean hasStableIds() {
        // IDs are just list positions, from getGroupId and getChildId.
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
