/*
 * Lists the found companies followed by one add row, and turns a tap into the next sign-up screen.
 * Positions below the list size are companies and the last position is the add row; getItemCount
 * and getItemViewType rely on that split. Either kind of tap starts an activity with the country
 * id, the state/province number and the host screen's user item. A company tap also sends the
 * company as JSON. The context must be a SearchCompanyResultV1Activity, since both click handlers
 * cast it to get the user item.
 */
package com.teltario.newaa.account.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.teltario.newaa.R;
import com.teltario.newaa.account.AddCompanyActivity;
import com.teltario.newaa.account.SearchCompanyResultV1Activity;
import com.teltario.newaa.account.SignUpIndividualStep2Activity;
import com.teltario.newaa.webservice.item.register.IndividualRegisterItem;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * Company search results of the individual sign-up. Tapping a company goes on to step 2 with it;
 * the last row adds a company that is not listed (AddCompanyActivity).
 */
public class CompaniesV1Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_COMPANY = 0;
    private static final int TYPE_ADD = 1;

    private final Context mContext;
    private final String mCountryId;
    private final int mStateProvinceNo;
    private List<IndividualRegisterItem.CompanyItem> mCompanyItems = new ArrayList<>();

    public CompaniesV1Adapter(Context context, String countryId, int stateProvinceNo) {
        mContext = context;
        mCountryId = countryId;
        mStateProvinceNo = stateProvinceNo;
    }

    /**
     * A null list shows only the add row.
     */
    public void setData(List<IndividualRegisterItem.CompanyItem> companyItems) {
        // Nothing is copied or redrawn here; the caller notifies the adapter afterwards.
        mCompanyItems = companyItems == null ? new ArrayList<>() : companyItems;
    }

    @Override
    public int getItemViewType(int position) {
        // Example: with 2 companies, positions 0 and 1 are companies and position 2 is the add
        // row; with none, position 0 is the add row.
        return position < mCompanyItems.size() ? TYPE_COMPANY : TYPE_ADD;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        if (viewType == TYPE_COMPANY) {
            View view = inflater.inflate(R.layout.item_company, parent, false);
            // Same layout as the pick-one list, with its radio hidden because a tap here moves
            // straight on.
            view.findViewById(R.id.rb_select).setVisibility(View.GONE);
            // There is no holder class of its own, so binding looks the text views up in itemView
            // each time.
            return new RecyclerView.ViewHolder(view) {
            };
        }
        return new RecyclerView.ViewHolder(inflater.inflate(R.layout.item_company_add, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == TYPE_COMPANY) {
            IndividualRegisterItem.CompanyItem item = mCompanyItems.get(position);
            ((TextView) holder.itemView.findViewById(R.id.tv_company_name)).setText(item.getLName());
            ((TextView) holder.itemView.findViewById(R.id.tv_company_address)).setText(item.getAddress());
            holder.itemView.setOnClickListener(v -> {
                Intent intent = new Intent(mContext, SignUpIndividualStep2Activity.class);
                // The company travels as a JSON string under COMPANY_ITEM, so step 2 must read it
                // back with the same shape.
                intent.putExtra("COMPANY_ITEM", new Gson().toJson(item));
                // USER_ITEM is taken from the host activity at click time, not at bind time.
                intent.putExtra("USER_ITEM", ((SearchCompanyResultV1Activity) mContext).getUserItem());
                intent.putExtra("COUNTRY_ID", mCountryId);
                intent.putExtra("STATE_PROVINCE_NO", mStateProvinceNo);
                mContext.startActivity(intent);
            });
        } else {
            // The add row opens AddCompanyActivity with the same region and user extras, but with
            // no company.
            holder.itemView.setOnClickListener(v -> {
                Intent intent = new Intent(mContext, AddCompanyActivity.class);
                intent.putExtra("COUNTRY_ID", mCountryId);
                intent.putExtra("STATE_PROVINCE_NO", mStateProvinceNo);
                intent.putExtra("USER_ITEM", ((SearchCompanyResultV1Activity) mContext).getUserItem());
                mContext.startActivity(intent);
            });
        }
    }

    @Override
    public int getItemCount() {
        return mCompanyItems.size() + 1;
    }
}
