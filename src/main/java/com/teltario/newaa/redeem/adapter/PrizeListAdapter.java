/*
 * Shows redeemable prizes in a RecyclerView, with a category header as the first row and one row
 * per prize below it. setData stores the full list and builds the distinct category labels.
 * Picking a label in the header's dialog narrows mPrizeList to matching prizes, while allPrizeList
 * keeps every prize. The plus and minus buttons change a prize's quantity in place, pass the full
 * list to the CalPrizePoint callback and redraw every row. Adapter positions are shifted by one
 * throughout, because position 0 is always the header.
 */
package com.teltario.newaa.redeem.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.annimon.stream.Stream;
import com.teltario.newaa.GlideApp;
import com.teltario.newaa.R;
import com.teltario.newaa.util.Util;
import com.teltario.newaa.webservice.item.redeem.Prize;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.common.base.Strings;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class PrizeListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Filtering keeps the same Prize objects, so a quantity changed while one category is shown is
     * also seen through this list, which is the list the callbacks pass on.
     */
    private List<Prize> allPrizeList = new ArrayList<>();
    /**
     * Prizes currently shown. This is either the same list object as allPrizeList or a filtered
     * list built from it.
     */
    private List<Prize> mPrizeList = new ArrayList<>();
    private DecimalFormat mDecimalFormat = new DecimalFormat("#,###");
    private Context mContext;
    private CalPrizePoint calPrizePoint;
    /**
     * Index into itemsCategory of the selected category. Index 0 is the "all" label that
     * genCategoryList puts first.
     */
    private int checkedItem = 0;
    /**
     * Holds this single label until setData runs genCategoryList. The header reads it through
     * checkedItem when it is bound.
     */
    private String[] itemsCategory =
            {"All"};
    /**
     * Upper bound on one prize's quantity. When a quantity reaches it, the plus button is
     * disabled.
     */
    private int QTY_MAX_VALUE = 10000;

    public PrizeListAdapter(Context context, CalPrizePoint calPrizePoint) {
        mContext = context;
        this.calPrizePoint = calPrizePoint;
    }


    /**
     * Both fields point at the same list, so the view starts unfiltered. checkedItem is reset
     * here to the "all" entry, matching the unfiltered view and the rebuilt category array.
     */
    public void setData(List<Prize> itemList) {
        this.allPrizeList = itemList;
        this.mPrizeList = itemList;
        this.checkedItem = 0;
        genCategoryList();
    }

    /**
     * Builds the dialog labels: the localized "all" string first, then each prize's converted
     * product name, with a null name treated as empty. distinct keeps the first occurrence of each
     * label in order, so prizes named A, B, A give [all, A, B]. It reads mPrizeList, which setData
     * has just set to the full list.
     */
    private void genCategoryList() {
        List<String> categoryList = new ArrayList<>();
        categoryList.add(mContext.getResources().getString(R.string.all));
        for (Prize prize : mPrizeList) {
            categoryList.add(Util.productNameConvert(mContext, Strings.nullToEmpty(prize.getProductName())));
        }
        itemsCategory = Stream.of(categoryList).distinct().toList().toArray(new String[0]);
    }

    /**
     * A key equal to the "all" label restores the full list. Any other key keeps the prizes whose
     * converted product name equals it, using the same conversion that produced the labels.
     */
    private void selectedCategory(String key) {
        if (mContext.getResources().getString(R.string.all).equals(key)) {
            mPrizeList = allPrizeList;
        } else {
            mPrizeList = Stream.of(allPrizeList).filter(k -> key.equals(Util.productNameConvert(mContext, k.getProductName()))).toList();
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // View type 0 is the category header (see getItemViewType). Every other type is a prize
        // row.
        if (viewType == 0) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_redeem_category_button, parent, false);
            return new HeaderViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_redeem_prize, parent, false);
            return new ItemViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Subtracts one for the header row, so pos indexes mPrizeList. For the header itself pos
        // is -1 and is not used.
        final int pos = holder.getAdapterPosition() - 1;
        if (holder.getItemViewType() == 0) {
            HeaderViewHolder headerHolder = (HeaderViewHolder) holder;
            headerHolder.mTvHeaderCategory.setText(itemsCategory[checkedItem]);
            headerHolder.header.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showCategoryDialog();
                }
            });
        } else {

            ItemViewHolder itemViewHolder = (ItemViewHolder) holder;

            // Removes one trailing slash from the host URL, then appends the prize's image path.
            StringBuilder prizePhotoUrl = new StringBuilder().append(Util.hostUrl("prizes.example").replaceFirst("/$", "")).append(mPrizeList.get(pos).getImagePath());

            // Groups thousands, so 12500 is shown as "12,500".
            String prizePoint = mDecimalFormat.format(mPrizeList.get(pos).getRedeemPoint());
            itemViewHolder.mTvPrizePoint.setText(prizePoint);
            itemViewHolder.mTvPrizeModelName.setText(mPrizeList.get(pos).getModelName());
            itemViewHolder.mTvPrizeDetail.setText(mPrizeList.get(pos).getPrizeDetail());
            itemViewHolder.mTvPrizeProductName.setText(Util.productNameConvert(mContext, Strings.nullToEmpty(mPrizeList.get(pos).getProductName())));
            int remainStock = mPrizeList.get(pos).getRemainStock();
            // A remaining stock of -1 is shown as the unlimited text instead of a number.
            if (remainStock == -1) {
                itemViewHolder.mTvPrizeStock.setText(mContext.getResources().getString(R.string.redeem_stock_text) + " " + mContext.getResources().getString(R.string.redeem_stock_unlimited));
            } else {
                itemViewHolder.mTvPrizeStock.setText(mContext.getResources().getString(R.string.redeem_stock_text) + " " + remainStock);
            }

            // A prize with a chosen quantity shows the selected icon in place of its photo.
            // Otherwise the photo is loaded with the default icon as placeholder and error image,
            // and the disk cache is skipped.
            if (mPrizeList.get(pos).getQty() > 0) {
                GlideApp.with(itemViewHolder.itemView.getContext()).load(R.drawable.ic_redeem_item_selected).into(itemViewHolder.mImgPrize);
            } else {
                GlideApp.with(itemViewHolder.itemView.getContext()).load(prizePhotoUrl.toString())
                        .placeholder(R.drawable.ic_redeem_item)
                        .error(R.drawable.ic_redeem_item)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .into(itemViewHolder.mImgPrize);
            }


            // Sets the enabled state from the current quantity before the listeners are attached.
            isButtonEnableRender(pos, itemViewHolder);
            itemViewHolder.mBtnPlus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Changes the Prize object itself, then passes the full list to the callback.
                    // Redrawing all rows refreshes the icon, the count and the button states.
                    mPrizeList.get(pos).setQty(mPrizeList.get(pos).getQty() + 1);
                    calPrizePoint.checkoutRedeemPrizeList(allPrizeList, true);
                    notifyDataSetChanged();
                }
            });
            itemViewHolder.mBtnMinus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Decreases the quantity the same way. isButtonEnableRender disables this
                    // button at quantity 0, which keeps the count from going below zero through
                    // this button.
                    mPrizeList.get(pos).setQty(mPrizeList.get(pos).getQty() - 1);
                    calPrizePoint.checkoutRedeemPrizeList(allPrizeList, true);
                    notifyDataSetChanged();
                }
            });
            itemViewHolder.mTvPrizeRedeemQty.setText(String.valueOf(mPrizeList.get(pos).getQty()));

        }

    }

    /**
     * Plus is disabled when the quantity equals the remaining stock or QTY_MAX_VALUE. With
     * unlimited stock (-1) only the maximum applies. Minus is disabled at zero. Disabled buttons
     * are drawn at half alpha.
     */
    private void isButtonEnableRender(int pos, ItemViewHolder itemViewHolder) {
        if (mPrizeList.get(pos).getQty() == mPrizeList.get(pos).getRemainStock()
                || mPrizeList.get(pos).getQty() == QTY_MAX_VALUE) {
            itemViewHolder.mBtnPlus.setAlpha(0.5f);
            itemViewHolder.mBtnPlus.setEnabled(false);
        } else {
            itemViewHolder.mBtnPlus.setAlpha(1.0f);
            itemViewHolder.mBtnPlus.setEnabled(true);
        }
        if (mPrizeList.get(pos).getQty() == 0) {
            itemViewHolder.mBtnMinus.setAlpha(0.5f);
            itemViewHolder.mBtnMinus.setEnabled(false);
        } else {
            itemViewHolder.mBtnMinus.setAlpha(1.0f);
            itemViewHolder.mBtnMinus.setEnabled(true);
        }
    }

    @Override
    public int getItemCount() {
        // The extra row is the header, so even an empty prize list shows the category header.
        return mPrizeList.size() + 1;
    }

    public static class ItemViewHolder extends RecyclerView.ViewHolder {

        private TextView mTvPrizeProductName;
        private TextView mTvPrizeModelName;
        private TextView mTvPrizeDetail;
        private TextView mTvPrizeStock;
        private TextView mTvPrizePoint;
        private ImageView mImgPrize;
        private TextView mTvPrizeRedeemQty;
        private ImageButton mBtnPlus;
        private ImageButton mBtnMinus;

        ItemViewHolder(View itemView) {
            super(itemView);
            mTvPrizeProductName = itemView.findViewById(R.id.tv_prize_product_name);
            mTvPrizeModelName = itemView.findViewById(R.id.tv_prize_model_name);
            mTvPrizeDetail = itemView.findViewById(R.id.tv_prize_detail);
            mTvPrizeStock = itemView.findViewById(R.id.tv_prize_stock);
            mTvPrizePoint = itemView.findViewById(R.id.tv_prize_point);
            mImgPrize = itemView.findViewById(R.id.img_prize);
            mTvPrizeRedeemQty = itemView.findViewById(R.id.tv_prize_redeem_qty);
            mBtnPlus = itemView.findViewById(R.id.btn_plus);
            mBtnMinus = itemView.findViewById(R.id.btn_minus);
        }
    }

    public static class HeaderViewHolder extends RecyclerView.ViewHolder {

        private TextView mTvHeaderCategory;
        private View header;

        HeaderViewHolder(View itemView) {
            super(itemView);
            header = itemView.findViewById(R.id.view_redeem_header);
            mTvHeaderCategory = itemView.findViewById(R.id.tv_redeem_category_header);
        }
    }

    /**
     * Single-choice dialog over itemsCategory with the current selection checked. Tapping an entry
     * applies it at once. OK reapplies the stored checkedItem, so pressing OK without a new choice
     * leaves the filter as it was.
     */
    private void showCategoryDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext);
        alertDialogBuilder.setTitle(mContext.getResources().getString(R.string.redeem_category_title));
        alertDialogBuilder.setSingleChoiceItems(itemsCategory, checkedItem,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int item) {
                        checkedItem = item;
                        selectedCategory(itemsCategory[checkedItem]);
                        dialog.dismiss();
                        notifyDataSetChanged();
                    }
                });

        alertDialogBuilder.setPositiveButton(mContext.getResources().getString(R.string.ok_button),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        selectedCategory(itemsCategory[checkedItem]);
                        dialog.dismiss();
                        notifyDataSetChanged();
                    }
                });

        alertDialogBuilder.show();
    }


    @Override
    public int getItemViewType(int position) {
        // Position 0 is the header. This matches the -1 offset in onBindViewHolder and the +1 in
        // getItemCount.
        if (position == 0) {
            return 0;
        } else {
            return 1;
        }
    }

}
