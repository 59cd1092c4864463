/*
 * Shows one radio row per company and keeps a single pick across all rows. The pick lives in
 * mSelectedPosition and mCountryCompanyItem, and onBindViewHolder checks a row only when its
 * position matches. A tap on the row or on its radio sets both fields, redraws all rows so the old
 * radio clears, then tells the listener. setData resets both to no pick.
 */
package com.teltario.newaa.account.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.teltario.newaa.R;
import com.teltario.newaa.webservice.item.register.IndividualRegisterItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Companies already registered that match the one being signed up; the user picks one of them
 * (radio rows). The picked company is kept in mCountryCompanyItem for the caller's confirm button.
 */
public class CompaniesAdapter extends RecyclerView.Adapter<CompaniesAdapter.CompanyHolder> {
    private final Context mContext;
    private final String mCountryId;
    private final int mStateProvinceNo;
    private final OnItemClickListener mListener;
    private List<IndividualRegisterItem.CompanyItem> mCompanyItems = new ArrayList<>();
    /**
     * -1 means nothing is picked, so no row's position matches and no radio is checked.
     */
    private int mSelectedPosition = -1;
    /**
     * The company picked last; null until a row is tapped.
     */
    public IndividualRegisterItem.CompanyItem mCountryCompanyItem;

    public interface OnItemClickListener {
        void onItemClick(IndividualRegisterItem.CompanyItem item);
    }

    public CompaniesAdapter(Context context, String countryId, int stateProvinceNo, OnItemClickListener listener) {
        mContext = context;
        mCountryId = countryId;
        mStateProvinceNo = stateProvinceNo;
        mListener = listener;
    }

    /**
     * A null list shows no rows.
     */
    public void setData(List<IndividualRegisterItem.CompanyItem> companyItems) {
        // The given list is kept rather than copied, and nothing is redrawn here; the caller must
        // notify the adapter afterwards.
        mCompanyItems = companyItems == null ? new ArrayList<>() : companyItems;
        mSelectedPosition = -1;
        mCountryCompanyItem = null;
    }

    @NonNull
    @Override
    public CompanyHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_company, parent, false);
        return new CompanyHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull CompanyHolder holder, int position) {
        IndividualRegisterItem.CompanyItem item = mCompanyItems.get(position);
        holder.mName.setText(item.getLName());
        holder.mAddress.setText(item.getAddress());
        holder.mSelect.setChecked(position == mSelectedPosition);
        View.OnClickListener onClick = v -> {
            // The position is read at click time rather than at bind time, because the row may
            // have moved since it was bound; NO_POSITION, given before the layout catches up with
            // a data change, is ignored.
            int clicked = holder.getAdapterPosition();
            if (clicked == RecyclerView.NO_POSITION) {
                return;
            }
            mSelectedPosition = clicked;
            mCountryCompanyItem = mCompanyItems.get(clicked);
            // A full redraw is what unchecks the previous radio wherever it sits; for example,
            // picking row 3 after row 1 rebinds row 1 unchecked and row 3 checked.
            notifyDataSetChanged();
            if (mListener != null) {
                mListener.onItemClick(mCountryCompanyItem);
            }
        };
        holder.itemView.setOnClickListener(onClick);
        // The row and its radio share one handler, so tapping either one picks the company.
        holder.mSelect.setOnClickListener(onClick);
    }

    @Override
    public int getItemCount() {
        return mCompanyItems.size();
    }

    static class CompanyHolder extends RecyclerView.ViewHolder {
        final RadioButton mSelect;
        final TextView mName;
        final TextView mAddress;

        CompanyHolder(View itemView) {
            super(itemView);
            mSelect = itemView.findViewById(R.id.rb_select);
            mName = itemView.findViewById(R.id.tv_company_name);
            mAddress = itemView.findViewById(R.id.tv_company_address);
        }
    }
}
