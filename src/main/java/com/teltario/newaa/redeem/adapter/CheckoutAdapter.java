/*
 * Renders a checkout screen as one RecyclerView: a titled list of chosen prizes, a points summary,
 * a receiver form and a notice. Each fixed row is placed by an offset from the prize count.
 * setData must run before the list is shown, and setStateProvinceData must run before the state
 * and city pickers do anything. Deleting a row edits the shared prize list and reports it through
 * DeleteSelectedPrize. validateData runs the Saripaar rules on the bound receiver form; on success
 * the form is copied into mReceiverInfo, which getmRedeemList then stamps onto every RedeemPrize
 * it builds from the prize list.
 */
package com.teltario.newaa.redeem.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.annimon.stream.Stream;
import com.teltario.newaa.GlideApp;
import com.teltario.newaa.R;
import com.teltario.newaa.util.Util;
import com.teltario.newaa.util.validator.annotation.ByteLength;
import com.teltario.newaa.webservice.item.redeem.Point;
import com.teltario.newaa.webservice.item.redeem.Prize;
import com.teltario.newaa.webservice.item.redeem.ReceiverInfo;
import com.teltario.newaa.webservice.item.redeem.RedeemList;
import com.teltario.newaa.webservice.item.redeem.RedeemPrize;
import com.teltario.newaa.webservice.item.register.StateProvinceCityItem;
import com.mobsandgeeks.saripaar.ValidationError;
import com.mobsandgeeks.saripaar.Validator;
import com.mobsandgeeks.saripaar.annotation.Email;
import com.mobsandgeeks.saripaar.annotation.NotEmpty;
import com.mobsandgeeks.saripaar.annotation.Pattern;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class CheckoutAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Static, so one value is shared by every adapter instance; only the receiver form's
     * validation callbacks set it, and it stays false until the first run.
     */
    public static boolean RECEIVER_DATA_IS_VALIDATE = false;

    /**
     * Null until the receiver row is first bound; after that it holds the validator of that row's
     * holder.
     */
    private Validator mValidator;
    private List<Prize> mPrizeList;
    /**
     * Kept sorted by state/province number; the selection indices below point into this sorted
     * order.
     */
    private List<StateProvinceCityItem> mStateProvinceCityList;
    /**
     * Index of the chosen state in mStateProvinceCityList, or -1 when none is chosen.
     */
    private int selectStateIndex = -1;
    /**
     * Index into the chosen state's city list, or -1; it is reset to -1 whenever a state is
     * picked, because the old index belongs to another state's cities.
     */
    private int selectCityIndex = -1;
    /**
     * Optional 1–3 digit prefix with an optional plus, an optional separator, up to five digits
     * optionally in brackets, another optional separator, then 5–12 digits; "+1 555 1234567"
     * matches, while "1234" fails for lack of five trailing digits.
     */
    private final String contactNumberRegexPattern = "^(\\+?\\d{1,3})?[-.\\s]?\\(?\\d{0,5}\\)?[-.\\s]?\\d{5,12}$";
    /**
     * Overwritten with the prize count plus six on every getItemCount call.
     */
    private int itemSize = 7;
    /**
     * Prize count cached for getItemViewType and onBindViewHolder; setData and removeData refresh
     * it so the fixed rows after the prizes land at the right positions.
     */
    private int listSize = 0;
    private Point mPoint;
    /**
     * Groups thousands with no decimals, e.g. 12500 becomes "12,500" where the locale groups with
     * commas.
     */
    private DecimalFormat mDecimalFormat = new DecimalFormat("#,###");


    /**
     * Returned by getmRedeemList; the same instance is handed out each time with its list
     * replaced.
     */
    private RedeemList mRedeemList = new RedeemList();
    /**
     * Receiver details are written only by a successful validation; until then getmRedeemList
     * copies whatever a fresh ReceiverInfo holds.
     */
    private ReceiverInfo mReceiverInfo = new ReceiverInfo();

    private Context mContext;

    /**
     * Told about every deletion and handed the live prize list, so the host can react to the new
     * selection.
     */
    private DeleteSelectedPrize deleteSelectedPrize;


    public CheckoutAdapter(Context context,DeleteSelectedPrize deleteSelectedPrize) {
        this.deleteSelectedPrize = deleteSelectedPrize;
        this.mContext=context;
    }

    /**
     * Stores the list by reference, so deletions made here also change the caller's list; it does
     * not notify, so the caller must refresh the adapter afterwards.
     */
    public void setData(List<Prize> prizeList, Point point) {
        mPrizeList = prizeList;
        mPoint = point;
        listSize = mPrizeList.size();
    }
    public void setStateProvinceData(List<StateProvinceCityItem> stateProvinceDataList) {
        mStateProvinceCityList = stateProvinceDataList;
        // Sorting yields a new list, which replaces the first assignment; the picker dialogs and
        // the saved indices all follow this sorted order.
        mStateProvinceCityList = Stream.of(stateProvinceDataList).sortBy(StateProvinceCityItem::getStateProvinceNo).toList();
    }

    /**
     * Rebinds everything after a removal, because every later row shifts up by one and the points
     * total changes.
     */
    private void removeData(int position) {
        mPrizeList.remove(position);
        listSize = mPrizeList.size();
        // Hands the same, already shortened list to the callback.
        deleteSelectedPrize.deletedPrize(mPrizeList);
        notifyDataSetChanged();
    }

    public List<Prize> getPrizeList() {
        return mPrizeList;
    }

    /**
     * Does nothing before the receiver row has been bound; otherwise the result arrives through
     * ReceiverInfoViewHolder's listener methods rather than as a return value.
     */
    public void validateData() {
        if (mValidator != null)
            mValidator.validate();
    }

    /**
     * Builds one RedeemPrize per prize in list order, combining prize data with the receiver
     * details in mReceiverInfo, so validateData should have succeeded first for the ship fields to
     * be filled.
     */
    public RedeemList getmRedeemList() {
        int counting;
        List<RedeemPrize> list = new ArrayList<>();

        counting = mPrizeList.size();
        for (int i = 0; i < counting; ++i) {
            RedeemPrize prize = new RedeemPrize();

            prize.setProductNo(mPrizeList.get(i).getProductNo());
            prize.setSeriesNo(mPrizeList.get(i).getSeriesNo());
            prize.setRedeemPoint(mPrizeList.get(i).getRedeemPoint());
            prize.setRedeemQty(mPrizeList.get(i).getQty());
            // The line total is unit points times quantity, e.g. 500 points × 3 = 1500.
            prize.setRedeemPointTotal(mPrizeList.get(i).getRedeemPoint() * mPrizeList.get(i).getQty());
            prize.setRedeemProductGuid(mPrizeList.get(i).getGuid());
            prize.setPartNo(mPrizeList.get(i).getPartNo());
            prize.setProductName(Util.productNameConvert(mContext, mPrizeList.get(i).getProductName()));
            prize.setRedeemDate("both");
            prize.setProductFlag("Y");

            // Every entry gets the same receiver and address values.
            prize.setShipAddress(mReceiverInfo.getAddress());
            prize.setShipEmail(mReceiverInfo.getEmail());
            prize.setShipPostCode(mReceiverInfo.getPostcode());
            prize.setShipName(mReceiverInfo.getName());
            prize.setShipTel(mReceiverInfo.getPhoneNumber());
            prize.setStateProvince(mReceiverInfo.getState());
            prize.setCity(mReceiverInfo.getCity());


            list.add(prize);
        }
        // Replaces the previous contents, so each call rebuilds from the current prize list.
        mRedeemList.setList(list);
        return mRedeemList;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        // Type numbers match those returned by getItemViewType: 0 header, 1 prize, 2 points
        // summary, 3 receiver form, 4 notice.
        switch (viewType) {
            case 0:
                View v = LayoutInflater.from(viewGroup.getContext())
                        .inflate(R.layout.item_checkout_header_title, viewGroup, false);
                return new HeaderTitleViewHolder(v);
            case 1:
                v = LayoutInflater.from(viewGroup.getContext())
                        .inflate(R.layout.item_checkout_prize, viewGroup, false);
                return new CheckoutPrizeViewHolder(v);
            case 2:
                v = LayoutInflater.from(viewGroup.getContext())
                        .inflate(R.layout.item_checkout_point_used_info, viewGroup, false);
                return new PointUsedInfoViewHolder(v);
            case 3:
                v = LayoutInflater.from(viewGroup.getContext())
                        .inflate(R.layout.item_checkout_receiver_info, viewGroup, false);
                return new ReceiverInfoViewHolder(v);
            case 4:
                v = LayoutInflater.from(viewGroup.getContext())
                        .inflate(R.layout.item_checkout_notice_text, viewGroup, false);
                return new NoticeTextViewHolder(v);
            default:
                return null;
        }
    }

    /**
     * Row layout for n prizes: 0 header, 1..n prizes, n+1 points summary, n+2 header, n+3 receiver
     * form, n+4 header, n+5 notice; with n = 2, rows 1–2 are prizes, row 5 is the form and row 7
     * is the notice, eight rows in all.
     */
    @Override
    public int getItemViewType(int position) {
        if (position == 0 || position == listSize + 2 || position == listSize + 4) {
            return 0;  //Header
        } else if (position == listSize + 1) {
            return 2;  //PointUsedInfo
        } else if (position == listSize + 3) {
            return 3;  //ReceiverInfo
        } else if (position == listSize + 5) {
            return 4;  //NoticeTextViewHolder
        } else {
            return 1;  //CheckoutPrize
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        switch (holder.getItemViewType()) {
            case 0:
                HeaderTitleViewHolder headerTitleViewHolder = (HeaderTitleViewHolder) holder;
                // One header type serves three rows, so the title is chosen by position.
                if (i == 0) {
                    headerTitleViewHolder.mTvHeaderTitle.setText(mContext.getResources().getString(R.string.redeem_prize_detail_title));
                } else if (i == listSize + 2) {
                    headerTitleViewHolder.mTvHeaderTitle.setText(mContext.getResources().getString(R.string.redeem_delivery_detail_title));
                } else if (i == listSize + 4) {
                    headerTitleViewHolder.mTvHeaderTitle.setText(mContext.getResources().getString(R.string.redeem_notice_title));
                }
                break;
            case 1:
                // Subtracts the leading header row to get the prize index, e.g. adapter position 1
                // is prize 0.
                int listPosition = holder.getAdapterPosition() - 1;
                CheckoutPrizeViewHolder checkoutPrizeViewHolder = (CheckoutPrizeViewHolder) holder;
                checkoutPrizeViewHolder.mPrizeQty.setText("× " + mPrizeList.get(listPosition).getQty());
                // Shows the line total, e.g. 1200 points × 2 as "2,400".
                checkoutPrizeViewHolder.mPrizePoint.setText(mDecimalFormat.format(
                        mPrizeList.get(listPosition).getRedeemPoint() *
                                mPrizeList.get(listPosition).getQty()
                ));
                checkoutPrizeViewHolder.mPrizeProductName.setText(Util.productNameConvert(mContext, mPrizeList.get(listPosition).getProductName()));
                checkoutPrizeViewHolder.mPrizeModelName.setText(mPrizeList.get(listPosition).getModelName());
                checkoutPrizeViewHolder.mPrizeDetail.setText(mPrizeList.get(listPosition).getPrizeDetail());
                // Strips one trailing slash from the host before appending the prize's image path.
                String imgPath = Util.hostUrl("partner-portal.example").replaceFirst("/$", "") + mPrizeList.get(listPosition).getImagePath();
                GlideApp.with(checkoutPrizeViewHolder.itemView.getContext()).load(imgPath).
                        placeholder(R.drawable.ic_redeem_item).into(checkoutPrizeViewHolder.mImgPrize);
                // The captured index is valid only until the next rebind, which removeData
                // triggers at once through notifyDataSetChanged.
                checkoutPrizeViewHolder.mBtnPrizeDelete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        removeData(listPosition);
                    }
                });
                break;
            case 2:
                PointUsedInfoViewHolder pointUsedInfoViewHolder = (PointUsedInfoViewHolder) holder;
                // mPoint comes from setData and is dereferenced here, so it must be non-null by
                // the time this row binds.
                pointUsedInfoViewHolder.mAvailablePoint.setText(mDecimalFormat.format(mPoint.getAvailablePoint()));
                pointUsedInfoViewHolder.mTotalUsedPoint.setText(calTotalUsedPointString());
                break;
            case 3:
                ReceiverInfoViewHolder receiverInfoViewHolder = (ReceiverInfoViewHolder) holder;
                // Tapping state or city opens a picker dialog; the choice is saved as an index and
                // shown on the next bind.
                receiverInfoViewHolder.mEditState.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onEtStateProvinceClick(v);
                    }
                });
                receiverInfoViewHolder.mEditCity.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                onEtCityClick(v);
                    }
                });
                // Rewrites the picked state and city text on every bind, since a pick only updates
                // the indices and calls notifyDataSetChanged.
                if (selectStateIndex != -1) {
                    receiverInfoViewHolder.mEditState.setText(mStateProvinceCityList.get(selectStateIndex).getStateProvinceName());
                }
                // A city index is only set once a state is chosen, so selectStateIndex is valid
                // here; -1 clears the field, e.g. right after a new state is picked.
                if (selectCityIndex != -1) {
                    receiverInfoViewHolder.mEditCity.setText(mStateProvinceCityList.get(selectStateIndex).getCity().get(selectCityIndex).getCityName());
                }else{
                    receiverInfoViewHolder.mEditCity.setText("");
                }
                // Keeps the validator of whichever holder was bound last, and validateData runs
                // that one.
                mValidator = receiverInfoViewHolder.validator;
                break;
            // The notice row's content comes entirely from its layout, so nothing is bound.
            case 4:
                break;
        }
    }

    /**
     * Does nothing while mStateProvinceCityList has not been set yet. Picking a state resets
     * the city, because city indices belong to one state.
     */
    private void onEtStateProvinceClick(View v) {
        if (mStateProvinceCityList == null) {
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        List<String> mStringList = new ArrayList<>();
        // Names are listed in the sorted order, so the dialog's which index maps straight into
        // mStateProvinceCityList.
        for (StateProvinceCityItem stateProvinceCityItem : mStateProvinceCityList) {
            mStringList.add(stateProvinceCityItem.getStateProvinceName());

        }

        String[] mStringTypeArray = mStringList.toArray(new String[0]);

        ArrayAdapter arrayAdapter = new ArrayAdapter(mContext, android.R.layout.simple_list_item_single_choice, mStateProvinceCityList);
        builder.setTitle(mContext.getResources().getString(R.string.register_select_state_province))
                .setCancelable(true)
                .setSingleChoiceItems(mStringList.toArray(mStringTypeArray), -1, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Log.e("position", "onClick: " + which);
                        selectStateIndex = which;
                        selectCityIndex = -1;
                        CheckoutAdapter.this.notifyDataSetChanged();
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(mContext.getResources().getString(R.string.cancel),
                        (DialogInterface dialog, int which) -> {
                            dialog.dismiss();
                        }
                ).show();
    }

    /**
     * Does nothing without loaded state data; if no state is chosen yet, it shows an alert asking
     * for one instead of a city list.
     */
    private void onEtCityClick(View v) {
        if (mStateProvinceCityList != null && mStateProvinceCityList.size() > 0) {
            if (selectStateIndex != -1) {
                List<String> mStringList = new ArrayList<>();
                // Lists only the chosen state's cities, so selectCityIndex indexes that state's
                // getCity() list.
                for (StateProvinceCityItem.CityItem city : mStateProvinceCityList.get(selectStateIndex).getCity()) {
                    mStringList.add(city.getCityName());
                }
                new AlertDialog.Builder(mContext)
                        .setTitle(mContext.getResources().getString(R.string.register_select_city))
                        .setCancelable(true)
                        .setSingleChoiceItems(mStringList.toArray(new String[0]), -1, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                selectCityIndex = which;
                                // Rebinding makes the receiver row show the new city.
                                CheckoutAdapter.this.notifyDataSetChanged();
                                dialog.dismiss();
                            }
                        })
                        .setNegativeButton(mContext.getResources().getString(R.string.cancel),
                                (DialogInterface dialog, int which) -> {
                                    dialog.dismiss();
                                }
                        ).show();
            } else {
                new AlertDialog.Builder(mContext)
                        .setTitle(mContext.getResources().getString(R.string.redeem_select_state_first_alert))
                        .setCancelable(true)
                        .setPositiveButton(mContext.getResources().getString(R.string.ok_button),
                                (DialogInterface dialog, int which) -> {
                                    dialog.dismiss();
                                }
                        ).show();
            }
        }
    }

    /**
     * Sums quantity × points over all prizes and prefixes a minus sign, e.g. 2 × 500 + 1 × 300
     * gives "- 1,300"; an empty list gives "- 0".
     */
    private String calTotalUsedPointString() {
        int point = 0;
        for (Prize prize : mPrizeList) {
            point += (prize.getQty() * prize.getRedeemPoint());
        }
        return "- " + mDecimalFormat.format(point);
    }

    @Override
    public int getItemCount() {
        // Six fixed rows surround the prizes: three headers, the points summary, the receiver form
        // and the notice.
        itemSize = mPrizeList.size() + 6;
        return itemSize;
    }

    /**
     * One title view reused for all three section headers.
     */
    public static class HeaderTitleViewHolder extends RecyclerView.ViewHolder {
        private TextView mTvHeaderTitle;

        HeaderTitleViewHolder(View itemView) {
            super(itemView);
            mTvHeaderTitle = (TextView) itemView.findViewById(R.id.tv_header_title);
        }
    }

    /**
     * Holds one prize row's views, including its delete button.
     */
    public static class CheckoutPrizeViewHolder extends RecyclerView.ViewHolder {

        private TextView mPrizeProductName;
        private TextView mPrizeModelName;
        private TextView mPrizeDetail;
        private TextView mPrizeQty;
        private TextView mPrizePoint;
        private ImageButton mBtnPrizeDelete;
        private ImageView mImgPrize;

        CheckoutPrizeViewHolder(View itemView) {
            super(itemView);
            mImgPrize = (ImageView) itemView.findViewById(R.id.img_checkout_prize);
            mPrizeProductName = (TextView) itemView.findViewById(R.id.tv_checkout_prize_product_name);
            mPrizeModelName = (TextView) itemView.findViewById(R.id.tv_checkout_prize_model_name);
            mPrizeDetail = (TextView) itemView.findViewById(R.id.tv_checkout_prize_detail);
            mPrizeQty = (TextView) itemView.findViewById(R.id.tv_checkout_prize_qty);
            mPrizePoint = (TextView) itemView.findViewById(R.id.tv_checkout_prize_point);
            mBtnPrizeDelete = (ImageButton) itemView.findViewById(R.id.btn_checkout_prize_delete);
        }
    }

    /**
     * Views for the available points and the total being spent.
     */
    public static class PointUsedInfoViewHolder extends RecyclerView.ViewHolder {
        private TextView mAvailablePoint;
        private TextView mTotalUsedPoint;

        PointUsedInfoViewHolder(View itemView) {
            super(itemView);
            mAvailablePoint = (TextView) itemView.findViewById(R.id.tv_checkout_available_point);
            mTotalUsedPoint = (TextView) itemView.findViewById(R.id.tv_checkout_used_point);
        }

    }

    /**
     * Not static, because its callbacks write the enclosing adapter's mReceiverInfo; Saripaar
     * reads the rule annotations on these fields when validate runs.
     */
    public class ReceiverInfoViewHolder extends RecyclerView.ViewHolder implements Validator.ValidationListener {


        @NotEmpty(messageResId = R.string.register_validate_not_empty)
        private EditText mEditReceiverName;

        @NotEmpty(messageResId = R.string.register_validate_not_empty)
        private EditText mEditPostCode;

        @NotEmpty(messageResId = R.string.register_validate_not_empty)
        private EditText mEditState;

        /**
         * Carries no rule, so an empty city passes validation.
         */
        private EditText mEditCity;

        @NotEmpty(messageResId = R.string.register_validate_not_empty)
        private EditText mEditAddress;

        /**
         * Must be present, shaped like an email address, and within the ByteLength limit of 128.
         */
        @Email(messageResId = R.string.register_validate_incorrect_format)
        @NotEmpty(messageResId = R.string.register_validate_not_empty)
        @ByteLength(max = 128)
        private EditText mEditEmail;

        /**
         * Must be present and match contactNumberRegexPattern.
         */
        @NotEmpty(messageResId = R.string.register_validate_not_empty)
        @Pattern(regex = contactNumberRegexPattern, messageResId = R.string.register_validate_incorrect_format)
        private EditText mEditContactNumber;
        Validator validator;

        ReceiverInfoViewHolder(View itemView) {
            super(itemView);
            mEditReceiverName = (EditText) itemView.findViewById(R.id.ed_receiver_name);
            mEditPostCode = (EditText) itemView.findViewById(R.id.ed_postcode);
            mEditState = (EditText) itemView.findViewById(R.id.ed_state);
            mEditCity = (EditText) itemView.findViewById(R.id.ed_city);
            mEditAddress = (EditText) itemView.findViewById(R.id.ed_address);
            mEditEmail = (EditText) itemView.findViewById(R.id.ed_email);
            mEditContactNumber = (EditText) itemView.findViewById(R.id.ed_contact_number);

            // Each holder owns a validator bound to its own annotated fields that reports back to
            // the holder itself.
            validator = new Validator(this);
            validator.setValidationListener(this);
        }

        /**
         * Marks the form valid and copies the trimmed text of each field into the adapter's
         * mReceiverInfo.
         */
        @Override
        public void onValidationSucceeded() {
            RECEIVER_DATA_IS_VALIDATE = true;
            mReceiverInfo.setName(mEditReceiverName.getText().toString().trim());
            mReceiverInfo.setPostcode(mEditPostCode.getText().toString().trim());
            mReceiverInfo.setState(mEditState.getText().toString().trim());
            mReceiverInfo.setCity(mEditCity.getText().toString().trim());
            mReceiverInfo.setAddress(mEditAddress.getText().toString().trim());
            mReceiverInfo.setEmail(mEditEmail.getText().toString().trim());
            mReceiverInfo.setPhoneNumber(mEditContactNumber.getText().toString().trim());
        }

        /**
         * Marks the form invalid and shows every error, leaving mReceiverInfo as it was.
         */
        @Override
        public void onValidationFailed(List<ValidationError> errors) {
            RECEIVER_DATA_IS_VALIDATE = false;
            for (ValidationError e : errors) {
                View view = e.getView();
                String errorMsg = e.getCollatedErrorMessage(view.getContext());
                // Errors on text fields appear inline on the field; any others fall back to a long
                // toast.
                if (view instanceof EditText) {
                    ((EditText) view).setError(errorMsg);
                } else {
                    Toast.makeText(view.getContext(), errorMsg, Toast.LENGTH_LONG).show();
                }
            }
        }


    }

    public static class NoticeTextViewHolder extends RecyclerView.ViewHolder {
        NoticeTextViewHolder(View itemView) {
            super(itemView);
        }

    }
}
