/*
 * Shows one shop's management screen: company details, owner details, a pageable strip of company
 * images, and counts of scanned serial numbers and members, with links to the scan overview, the
 * member list and an edit or contact screen. onCreate binds the views, then Init shows any company
 * item passed in the intent and starts three fetchers whose callbacks fill the views as results
 * arrive. A company info result starts a chain of image fetches, one image at a time, collected in
 * mImageList until the count matches the item's image list. Coming back with RESULT_OK from the
 * edit screen or the member list refetches the data that screen can change.
 */
package com.teltario.newaa.myshop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.teltario.newaa.CompanyImageFetcher;
import com.teltario.newaa.CompanyInfoFetcher;
import com.teltario.newaa.ContactASUSIntent;
import com.teltario.newaa.IChannelApp;
import com.teltario.newaa.R;
import com.teltario.newaa.myshop.adapter.ShopManagementCompanyImageAdapter;
import com.teltario.newaa.myshop.adapter.ShopManagementCompanyInfoAdapter;
import com.teltario.newaa.preference.Preference;
import com.teltario.newaa.util.PagingScrollHelper;
import com.teltario.newaa.util.UiUtil;
import com.teltario.newaa.util.Util;
import com.teltario.newaa.webservice.item.companyinfo.CompanyInfoItem;
import com.teltario.newaa.webservice.item.companyinfo.MemberItem;
import com.teltario.newaa.webservice.item.myshop.ShopOverviewResponse;
import com.teltario.newaa.webservice.item.register.ImageItem;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import ru.tinkoff.scrollingpagerindicator.ScrollingPagerIndicator;

/**
 * Acts as its own click listener and as the callback for company info and image fetches; the shop
 * overview handler calls onFetchShopOverviewFinish directly on this activity.
 */
public class ShopManagementActivity extends AppCompatActivity implements View.OnClickListener
    , CompanyInfoFetcher.ShopInfoFetchCallBack<CompanyInfoItem>
        , CompanyImageFetcher.CompanyImageFetchCallBack<ImageItem>{
    private ConstraintLayout mScanOverview, mMemberList;
    private ImageView mCompanyPic;
    private RecyclerView mCompanyInfo, mOwnerInfoRV;
    private TextView mSNCount, mMemberCount, mCompanyName, mCity, mAddress;
    private ShopManagementCompanyInfoAdapter mCompanyInfoAdapter, mOwnerInfoAdapter;
    private CompanyInfoFetcher mCompanyInfoFetcher;
    private MemberListFetcher mMemberListFetcher;
    /**
     * Request codes passed to startActivityForResult and told apart in onActivityResult: 1 for the
     * company edit screen, 2 for the member list.
     */
    private int SHOP_MANAGEMENT = 1, MEMBER_LIST = 2;
    private List<MemberItem> mMemberItems;
    private CompanyInfoItem mCompanyInfoItem;
    private RecyclerView mCompanyImages;
    private ShopManagementCompanyImageAdapter mShopManagementCompanyImageAdapter;
    private ScrollingPagerIndicator recyclerIndicatorCompanyImages;
    private CompanyImageFetcher mCompanyImageFetcher;
    private ShopOverviewFetcher mShopOverviewFetcher;

    /**
     * The images fetched so far; each company info result starts a new list, so a second round of
     * image fetches does not append to images already collected.
     */
    private List<ImageItem> mImageList = new ArrayList<>();
    /**
     * Owner sent to the edit screen as the USER_ITEM extra; it starts as an empty MemberItem and
     * is replaced only by an owner result that has a first name.
     */
    private MemberItem mOwnerInfo;
    private Toolbar mToolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_management);

        // Views must be bound first, because the warning banner, the toolbar and Init all use the
        // fields set here.
        findViews();
        updateGlobalWarning();
        setupToolbar();
        Init();
    }

    private void setupToolbar() {
        UiUtil.setFullscreenMode(this);
        mToolbar.setTitleTextAppearance(this,  R.style.Toolbar_TitleText);
        setSupportActionBar(mToolbar);

        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_company_edit, menu);
        return true;
    }

    /**
     * Shows the company item handed over by the caller at once, then starts the company info, shop
     * overview and owner fetches; their results arrive later through the callbacks below.
     */
    private void Init() {
        mScanOverview.setOnClickListener(this);
        mMemberList.setOnClickListener(this);

        String companyInfo = getIntent().getStringExtra("COMPANY_ITEM");
        // With no COMPANY_ITEM extra Gson yields null, so the details stay empty until
        // onFetchDataFinish fills them.
        mCompanyInfoItem = new Gson().fromJson(companyInfo, CompanyInfoItem.class);
        if (mCompanyInfoItem != null) setCompanyInfo();
        // Placeholder, so goToCompanyEdit has an owner object to serialize even before the owner
        // fetch returns.
        mOwnerInfo = new MemberItem();

        // Each fetcher is created once and reused; the same null checks in onActivityResult keep
        // sharing these instances.
        if (mCompanyInfoFetcher == null) {
            mCompanyInfoFetcher = new CompanyInfoFetcher(this, this
                    , Preference.getCompanyNo()
                    , Preference.getUserNo());
        }
        mCompanyInfoFetcher.fetchCompanyInfo();

        if (mShopOverviewFetcher == null) {
            mShopOverviewFetcher = new ShopOverviewFetcher(this);
        }
        mShopOverviewFetcher.fetchList();

        if (mMemberListFetcher == null) {
            mMemberListFetcher = new MemberListFetcher(this, String.valueOf(Preference.getCompanyNo()) ,"DO");
        }
        mMemberListFetcher.fetchOwnerInfo();
    }

    /**
     * Fills the name, city and address views and builds a new details adapter from
     * mCompanyInfoItem. It runs for the intent item and again for each fetched result, so each
     * call replaces the previous list.
     */
    private void setCompanyInfo() {
        if (mCompanyInfoItem != null && mCompanyInfoItem.getLName() != null) {
            mCompanyName.setText(mCompanyInfoItem.getLName());
        }

        mCity.setText(mCompanyInfoItem.getStateProvinceName() + "/" + mCompanyInfoItem.getCityName());

        if (mCompanyInfoItem.getAddress() != null) {
            mAddress.setText(mCompanyInfoItem.getAddress());
        }

        LinearLayoutManager companyInfoLayoutManager = new LinearLayoutManager(ShopManagementActivity.this);

        // Insertion order sets row order: Company ID, VAT/Tax Number, Company ZIP, Business Model,
        // Website, Phone, Fax. The optional rows are left out when null, while VAT, ZIP and
        // category are always added.
        LinkedHashMap<String, String> companyInfoLinkedHashMap = new LinkedHashMap<String, String>();
        if (mCompanyInfoItem.getCompanyId() != null) {
            companyInfoLinkedHashMap.put("Company ID", mCompanyInfoItem.getCompanyId());
        }
        companyInfoLinkedHashMap.put("VAT/Tax Number", mCompanyInfoItem.getVat());
        companyInfoLinkedHashMap.put("Company ZIP", mCompanyInfoItem.getPostalCode());
        companyInfoLinkedHashMap.put("Business Model", mCompanyInfoItem.getCategory());
        if (mCompanyInfoItem.getWebsite() != null) {
            companyInfoLinkedHashMap.put("Website", mCompanyInfoItem.getWebsite());
        }
        if (mCompanyInfoItem.getPhone() != null) {
            companyInfoLinkedHashMap.put("Phone", mCompanyInfoItem.getPhone());
        }
        if (mCompanyInfoItem.getFax() != null) {
            companyInfoLinkedHashMap.put("Fax", String.valueOf(mCompanyInfoItem.getFax()));
        }

        mCompanyInfo.setLayoutManager(companyInfoLayoutManager);
        mCompanyInfoAdapter = new ShopManagementCompanyInfoAdapter(companyInfoLinkedHashMap);
        mCompanyInfo.setAdapter(mCompanyInfoAdapter);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        switch(itemId) {
            case android.R.id.home :
                onBackPressed();
                return true;
            case R.id.edit :
                // When the stored country is TW, the edit action opens the contact screen instead
                // of the company edit screen.
                if ("TW".equals(Preference.getCountry())) goToContactUs(); else goToCompanyEdit();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void goToContactUs() {
        ContactASUSIntent.Builder builder = new ContactASUSIntent.Builder(
                Preference.getLoginId(),
                Preference.getCountry()
        );
        startActivity(builder.build());
    }

    private void findViews() {
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mScanOverview = findViewById(R.id.cl_scan_overview);
        mMemberList = findViewById(R.id.cl_member_list);

        mCompanyPic = findViewById(R.id.iv_company);
        mCompanyInfo = findViewById(R.id.rv_company_info);
        mOwnerInfoRV = findViewById(R.id.rv_owner_info);
        mCompanyName = findViewById(R.id.tv_company_name);
        mCity = findViewById(R.id.tv_city);
        mAddress = findViewById(R.id.tv_address);
        mSNCount = findViewById(R.id.tv_sn_count);
        mMemberCount = findViewById(R.id.tv_member_count);

        // MULTIPLY tints the company picture with the brand colour while keeping its shading.
        mCompanyPic.setColorFilter(getResources().getColor(R.color.color_003C81), PorterDuff.Mode.MULTIPLY);

        mCompanyImages = findViewById(R.id.rv_company_images);

        // Horizontal, so the image strip can page sideways with the pager indicator attached
        // later.
        LinearLayoutManager companyImagesLayoutManager = new LinearLayoutManager(ShopManagementActivity.this, LinearLayoutManager.HORIZONTAL, false);
        mCompanyImages.setLayoutManager(companyImagesLayoutManager);
    }

    @Override
    public void onClick(View view) {
        switch(view.getId()) {
            case R.id.cl_scan_overview :
                goToScanOverview();
                break;
            case R.id.cl_member_list :
                goToMemberList();
                break;
        }
    }

    private void goToScanOverview() {
        Intent intent = new Intent(ShopManagementActivity.this, ScanOverviewShopActivity.class);
        startActivity(intent);
    }

    private void goToMemberList() {
        Intent intent = new Intent(ShopManagementActivity.this, MemberListActivity.class);
        startActivityForResult(intent, MEMBER_LIST);
    }

    private void goToCompanyEdit() {
        Intent intent = new Intent(this, CompanyEditActivity.class);
        if (mCompanyInfoItem != null) {
            // The image list goes to the IChannelApp instance instead of the JSON extra: the item
            // is serialized with an empty list, and then its own list is put back so later image
            // callbacks still compare against the full count.
            List<ImageItem> imageList = mCompanyInfoItem.getImageList();
            IChannelApp.getInstance()
                    .setImageList(imageList);
            mCompanyInfoItem.setImageList(new ArrayList<ImageItem>());
            intent.putExtra("COMPANY_ITEM", new Gson().toJson(mCompanyInfoItem));
            intent.putExtra("USER_ITEM", new Gson().toJson(mOwnerInfo));
            mCompanyInfoItem.setImageList(imageList);
        }
        // Without a company item the edit screen still opens, just with no extras.
        startActivityForResult(intent, SHOP_MANAGEMENT);
    }

    /**
     * Shows the no-network banner with its error text when offline and hides it otherwise; each
     * fetch callback calls it again to refresh the banner.
     */
    private void updateGlobalWarning() {
        if (Util.isNetworkConnected(this)) {
            Util.toggleView(findViewById(R.id.network_warning), false);
        }
        else {
            Util.toggleView(findViewById(R.id.network_warning), true);
            TextView warningTextView = (TextView) findViewById(R.id.global_warning_text);
            warningTextView.setText(R.string.no_network_err);
        }
    }

    /**
     * Owner rows are built only when the result has a first name, otherwise the previous owner and
     * rows stay. Email is dropped when null, and the rows keep the order of insertion.
     */
    public void onFetchOwnerInfoFinish(MemberItem memberItem) {
        updateGlobalWarning();
        if ( memberItem.getFirstName() != null) {
            mOwnerInfo = memberItem;
            try {
                LinkedHashMap<String, String> providerInfoLinkedHashMap = new LinkedHashMap<String, String>();
                providerInfoLinkedHashMap.put("First Name", memberItem.getFirstName());
                providerInfoLinkedHashMap.put("Last Name", memberItem.getLastName());
                if (memberItem.getEmail() != null) {
                    providerInfoLinkedHashMap.put("Email", memberItem.getEmail());
                }
                providerInfoLinkedHashMap.put("Mobile", memberItem.getMobilephone());

                LinearLayoutManager ownerInfoLayoutManager = new LinearLayoutManager(ShopManagementActivity.this);
                mOwnerInfoRV.setLayoutManager(ownerInfoLayoutManager);
                mOwnerInfoAdapter = new ShopManagementCompanyInfoAdapter(providerInfoLinkedHashMap);
                mOwnerInfoRV.setAdapter(mOwnerInfoAdapter);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * An empty list leaves the member count and mMemberItems as they were.
     */
    public void onFetchMemberListFinish(List<MemberItem> memberItems) {
        updateGlobalWarning();
        if (memberItems.size() > 0) {
            try {
                mMemberItems = memberItems;
                mMemberCount.setText(String.valueOf(memberItems.size()));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void onFetchShopOverviewFinish(ShopOverviewResponse response) {
        updateGlobalWarning();
        try {
            // Only the first element of DATA1 and of DATA2 is read; a missing part throws, and the
            // catch leaves both counts unchanged.
            int snCount = response.getDATA().getDATA1().get(0).getSNCOUNT();
            int memberCount = response.getDATA().getDATA2().get(0).getMEMBERCOUNT();

            mSNCount.setText(String.valueOf(snCount));
            // This writes the same view as onFetchMemberListFinish, so whichever result arrives
            // last sets the member count.
            mMemberCount.setText(String.valueOf(memberCount));
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    private String getPicUrl(String projectNo, String pictureName) {
        return Util.PBA_IMAGE_LIST.URL+ projectNo + "/" + pictureName;
    }

    /**
     * @param result the fetched company info, or null
     */
    @Override
    public void onFetchDataFinish(CompanyInfoItem result) {
        if (result != null) {
            mCompanyInfoItem = result;
            // A fresh list for each result, so the image count starts again from zero for this
            // item.
            mImageList = new ArrayList<>();
            setCompanyInfo();

            if (mCompanyInfoItem.getImageList() != null && mCompanyInfoItem.getImageList().size() > 0) {
                ImageItem companyImageItem = mCompanyInfoItem.getImageList().get(0);
                // Only the first image is checked: the chain starts when it is not public and has
                // a non-empty file GUID. Later images are fetched by onFetchImageFinish without
                // these checks.
                if (!companyImageItem.getIsPublic() && companyImageItem.getFileGuid() != null && !companyImageItem.getFileGuid().isEmpty()) {
                    mCompanyImageFetcher = new CompanyImageFetcher(this, this, companyImageItem.getImageNo());
                    mCompanyImageFetcher.fetchCompanyImage();
                }
            }
        }
    }

    /**
     * Collects the fetched images one by one and shows them once all have arrived.
     *
     * @param result the fetched image, or null
     */
    @Override
    public void onFetchImageFinish(ImageItem result) {
        if (result != null) {
            mImageList.add(result);
            // Example with three images: the first result gives size 1 < 3, so index 1 is fetched;
            // the second gives size 2, so index 2 is fetched; the third gives size 3, which equals
            // the list size, so the strip is shown.
            if (mImageList.size() == mCompanyInfoItem.getImageList().size()) {
                // Paging is set up once; a list shown again keeps it.
                if (mCompanyImages.getOnFlingListener() == null)
                    new PagingScrollHelper().setUpRecycleView(mCompanyImages);

                mShopManagementCompanyImageAdapter = new ShopManagementCompanyImageAdapter(mImageList);
                mCompanyImages.setAdapter(mShopManagementCompanyImageAdapter);

                recyclerIndicatorCompanyImages = findViewById(R.id.target_indicator_company_images);
                recyclerIndicatorCompanyImages.attachToRecyclerView(mCompanyImages);
            } else if (mImageList.size() < mCompanyInfoItem.getImageList().size()) {
                // The current size is the index of the next image still to be fetched.
                ImageItem companyImageItem = mCompanyInfoItem.getImageList().get(mImageList.size());
                mCompanyImageFetcher = new CompanyImageFetcher(this, this, companyImageItem.getImageNo());
                mCompanyImageFetcher.fetchCompanyImage();
            }
        }
    }

    @Override
    public void onFetchDataFail() {

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Results other than RESULT_OK trigger no refetch.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == SHOP_MANAGEMENT) {
                if (mCompanyInfoFetcher == null) {
                    mCompanyInfoFetcher = new CompanyInfoFetcher(this, this
                            , Preference.getCompanyNo()
                            , Preference.getUserNo());
                }
                mCompanyInfoFetcher.fetchCompanyInfo();
                if (mMemberListFetcher == null) {
                    mMemberListFetcher = new MemberListFetcher(this, String.valueOf(Preference.getCompanyNo()) ,"DO");
                }
                mMemberListFetcher.fetchOwnerInfo();
            } else if (requestCode == MEMBER_LIST) {
                if (mShopOverviewFetcher == null) {
                    mShopOverviewFetcher = new ShopOverviewFetcher(this);
                }
                mShopOverviewFetcher.fetchList();
                if (mMemberListFetcher == null) {
                    // The "A" argument is used only if no member list fetcher exists yet; one made
                    // in Init keeps "DO".
                    mMemberListFetcher = new MemberListFetcher(this, String.valueOf(Preference.getCompanyNo()) ,"A");
                }
                mMemberListFetcher.fetchOwnerInfo();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
