/*
 * Bottom sheet offering Edit and Delete for one member, received as JSON under the "MEMBER_ITEM"
 * argument. When the stored country is "TW", both actions open the contact intent instead.
 * Otherwise, Edit opens MemberEditActivity with the same JSON and Delete starts a delete request
 * through MemberManagementFetcher with true as its third argument. The dialog closes itself when
 * the sheet is swiped fully hidden.
 */
package com.teltario.newaa.myshop;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import com.teltario.newaa.ContactASUSIntent;
import com.teltario.newaa.R;
import com.teltario.newaa.preference.Preference;
import com.teltario.newaa.webservice.item.companyinfo.MemberItem;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.gson.Gson;

public class MemberEditorBottomSheetDialogFragment extends BottomSheetDialogFragment {
    LinearLayout llEdit;
    LinearLayout llDelete;

    MemberItem mMemberItem;

    View v;

    private BottomSheetBehavior mBottomSheetBehavior;
    private MemberManagementFetcher mMemberManagementFetcher;

    /**
     * On STATE_HIDDEN it dismisses the fragment and puts the sheet back to collapsed, so a later
     * show does not start hidden.
     */
    private final BottomSheetBehavior.BottomSheetCallback mBottomSheetCallback =
            new BottomSheetBehavior.BottomSheetCallback() {
                @Override
                public void onStateChanged(@NonNull View bottomSheet, int newState) {
                    if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                        dismiss();
                        BottomSheetBehavior.from(bottomSheet).setState(BottomSheetBehavior.STATE_COLLAPSED);
                    }
                }

                @Override
                public void onSlide(@NonNull View bottomSheet, float slideOffset) {
                }
            };

    public MemberEditorBottomSheetDialogFragment() {
        // Required empty public constructor
    }

    /**
     * A contract for an owner to receive the Edit and Delete taps as two separate callbacks.
     */
    public interface ItemClickListener {
        void onItemEditClick();
        void onItemDeleteClick();
    }
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        // The sheet's container view exists only once the dialog is shown, so the hide-to-dismiss
        // callback is attached here rather than at creation.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                BottomSheetDialog d = (BottomSheetDialog) dialogInterface;
                // design_bottom_sheet is the Material library's id for the sheet container inside
                // BottomSheetDialog. Its behavior tracks the drag state.
                FrameLayout bottomSheet = d.findViewById(R.id.design_bottom_sheet);
                BottomSheetBehavior.from(bottomSheet).setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
                    @Override
                    public void onStateChanged(@NonNull View bottomSheet, int newState) {
                        // Dragging the sheet fully down reaches STATE_HIDDEN. Dismissing then
                        // removes the dialog rather than leaving an invisible sheet open.
                        if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                            dismiss();
                        }
                    }

                    @Override
                    public void onSlide(@NonNull View bottomSheet, float slideOffset) {

                    }
                });
            }
        });
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        v = inflater.inflate(R.layout.bottom_sheet_member_editor, container, false);
        if (getArguments() != null) {
            // Without arguments mMemberItem stays null, and both actions then pass null onward.
            mMemberItem = new Gson().fromJson(getArguments().getString("MEMBER_ITEM"), MemberItem.class);
        }
        findViews();
        return v;
    }

    private void findViews() {
        llEdit = v.findViewById(R.id.ll_edit);
        llDelete = v.findViewById(R.id.ll_delete);

        llEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both Edit and Delete use the same country check. For "TW" neither runs the
                // member action and both open the contact screen.
                if ("TW".equals(Preference.getCountry())) {
                    goToContactUs();
                } else {
                    goToMemberEdit();
                }
            }
        });

        llDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if ("TW".equals(Preference.getCountry())) {
                    goToContactUs();
                } else {
                    goToMemberDelete();
                }
            }
        });
    }

    private void goToContactUs() {
        // The contact intent is built from the stored login id and country.
        startActivity(new ContactASUSIntent.Builder(Preference.getLoginId(), Preference.getCountry()).build());
    }

    private void goToMemberEdit() {
        Intent i = new Intent(getContext(), MemberEditActivity.class);
        // The member goes back out as JSON under the same "MEMBER_ITEM" key that
        // MemberEditActivity reads in Init.
        i.putExtra("MEMBER_ITEM", new Gson().toJson(mMemberItem));
        startActivity(i);
    }

    private void goToMemberDelete() {
        // Uses the fragment's context. The true flag here differs from the false that
        // MemberEditActivity passes when editing.
        mMemberManagementFetcher = new MemberManagementFetcher(getContext(), mMemberItem, true);
        mMemberManagementFetcher.fetchMemberDelete();
    }

    /**
     * Caches the behavior on first use. It returns null while the root view v is still unset,
     * before onCreateView has run.
     */
    private BottomSheetBehavior getBottomSheetBehavior() {
        if (mBottomSheetBehavior != null) {
            return mBottomSheetBehavior;
        }

        if (v == null) {
            return null;
        }

        mBottomSheetBehavior = BottomSheetBehavior.from(v);

        return mBottomSheetBehavior;
    }

    private void setBottomSheetCallback() {
        // Goes through the getter so the cached field is filled first; with no view yet, nothing
        // is set.
        if (getBottomSheetBehavior() != null) {
            mBottomSheetBehavior.setBottomSheetCallback(mBottomSheetCallback);
        }
    }
}
