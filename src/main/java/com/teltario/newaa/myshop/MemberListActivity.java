/*
 * Fetching goes through a MemberListFetcher built in onCreate with the company number from
 * Preference, and onResume starts each fetch. The outcome is handed to the public
 * onFetchMemberListFinish or onFetchMemberListFail. The adapter reads mMemberItems directly, so
 * each finished fetch replaces that list and redraws every row. Deletes return through the two
 * onFetchMemberDelete callbacks, which close the sheet by its tag and fetch again on success. A
 * failed fetch shows a warning whose text depends on whether any network is connected.
 */
package com.teltario.newaa.myshop;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.teltario.newaa.R;
import com.teltario.newaa.preference.Preference;
import com.teltario.newaa.util.UiUtil;
import com.teltario.newaa.util.Util;
import com.teltario.newaa.webservice.item.account.RegisterResponseItem;
import com.teltario.newaa.webservice.item.companyinfo.MemberItem;
import com.google.gson.Gson;

import java.util.List;

/**
 * Lists the members of the signed-in user's company. A tap on a member opens the edit/delete
 * sheet; the button adds a member. The list is loaded again on every resume, and the result is
 * RESULT_OK once it has changed, so the shop screen refreshes its counts.
 */
public class MemberListActivity extends AppCompatActivity {
    /**
     * Request code for MemberAddActivity; onActivityResult looks at this code only.
     */
    private static final int MEMBER_ADD = 1;
    /**
     * Shared by showMemberEditor and dismissMemberEditor so the delete callbacks can find the open
     * sheet.
     */
    private static final String TAG_MEMBER_EDITOR = "MemberEditor";

    private MemberListFetcher mMemberListFetcher;
    private MemberListAdapter mAdapter;
    /**
     * Null until the first fetch finishes, and the adapter shows no rows until then.
     */
    private List<MemberItem> mMemberItems;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member_list);

        UiUtil.setFullscreenMode(this);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitleTextAppearance(this, R.style.Toolbar_TitleText);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        setTitle(R.string.shop_members);

        RecyclerView recyclerView = findViewById(R.id.rv_member_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new MemberListAdapter();
        recyclerView.setAdapter(mAdapter);

        // Opened for a result so that a successful add can be passed on to this screen's caller.
        findViewById(R.id.bt_add_member).setOnClickListener(v ->
                startActivityForResult(new Intent(this, MemberAddActivity.class), MEMBER_ADD));

        // The company number is sent as text; the second argument is passed through as given.
        mMemberListFetcher = new MemberListFetcher(this, String.valueOf(Preference.getCompanyNo()), "A");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Also picks up an edit made in MemberEditActivity, which only finishes.
        mMemberListFetcher.fetchList();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled add leaves this screen's result as it was.
        if (requestCode == MEMBER_ADD && resultCode == Activity.RESULT_OK) {
            setResult(RESULT_OK);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void onFetchMemberListFinish(List<MemberItem> memberItems) {
        updateGlobalWarning(false);
        Gson gson = new Gson();
        // The lists are compared by their Gson JSON, so a changed serialized field, an added or
        // removed member, or a new order all count. The first load never sets a result because
        // there is nothing to compare yet. For example, 3 members on one fetch and 2 after a
        // delete give different JSON, so RESULT_OK is set; an identical second fetch sets nothing.
        if (mMemberItems != null && !gson.toJson(mMemberItems).equals(gson.toJson(memberItems))) {
            setResult(RESULT_OK);
        }
        mMemberItems = memberItems;
        // The whole list is redrawn, since the new list may differ anywhere.
        mAdapter.notifyDataSetChanged();
    }

    public void onFetchMemberListFail() {
        updateGlobalWarning(true);
    }

    /**
     * Called by MemberManagementFetcher when the delete started from the member sheet succeeded.
     */
    public void onFetchMemberDeleteFinish() {
        dismissMemberEditor();
        Toast.makeText(this, R.string.shop_member_deleted, Toast.LENGTH_SHORT).show();
        // This new fetch ends in onFetchMemberListFinish, whose comparison then sets RESULT_OK.
        mMemberListFetcher.fetchList();
    }

    /**
     * Called by MemberManagementFetcher when the delete failed; the server's message, if any, is
     * shown.
     */
    public void onFetchMemberDeleteFail(RegisterResponseItem response) {
        dismissMemberEditor();
        // With no response or no message the sheet still closes, but no toast is shown.
        if (response != null && response.getMessage() != null) {
            Toast.makeText(this, response.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    private void dismissMemberEditor() {
        Fragment editor = getSupportFragmentManager().findFragmentByTag(TAG_MEMBER_EDITOR);
        // instanceof is false for null, so a sheet that is already gone is skipped quietly.
        if (editor instanceof MemberEditorBottomSheetDialogFragment) {
            ((MemberEditorBottomSheetDialogFragment) editor).dismiss();
        }
    }

    private void showMemberEditor(MemberItem memberItem) {
        MemberEditorBottomSheetDialogFragment editor = new MemberEditorBottomSheetDialogFragment();
        Bundle args = new Bundle();
        // The member goes across as JSON under the key MEMBER_ITEM, and the sheet has to read the
        // same key.
        args.putString("MEMBER_ITEM", new Gson().toJson(memberItem));
        editor.setArguments(args);
        editor.show(getSupportFragmentManager(), TAG_MEMBER_EDITOR);
    }

    private void updateGlobalWarning(boolean failed) {
        // The text is set only on failure: a connected device means the server was not reached,
        // otherwise there is no network.
        if (failed) {
            ((TextView) findViewById(R.id.global_warning_text)).setText(Util.isNetworkConnected(this)
                    ? R.string.cannot_connect_to_server_err : R.string.no_network_err);
        }
        // Runs on success too, passing false, so the banner always follows the latest fetch.
        Util.toggleView(findViewById(R.id.network_warning), failed);
    }

    private class MemberListAdapter extends RecyclerView.Adapter<MemberListAdapter.ViewHolder> {

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_member_list, parent, false));
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            MemberItem memberItem = mMemberItems.get(position);
            holder.tvName.setText(memberItem.getFirstName() + " " + memberItem.getLastName());
            holder.tvEmail.setText(memberItem.getEmail());
            holder.tvMobile.setText(memberItem.getMobilephone());
            // The listener is set on every bind, so a recycled row's tap opens the member it shows
            // now, not the one it showed before.
            holder.itemView.setOnClickListener(v -> showMemberEditor(memberItem));
        }

        @Override
        public int getItemCount() {
            // Null counts as empty so the adapter can be attached in onCreate before any data
            // exists.
            return mMemberItems == null ? 0 : mMemberItems.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            TextView tvName, tvEmail, tvMobile;

            ViewHolder(View v) {
                super(v);
                tvName = v.findViewById(R.id.tv_member_name);
                tvEmail = v.findViewById(R.id.tv_member_email);
                tvMobile = v.findViewById(R.id.tv_member_mobile);
            }
        }
    }
}
