/*
 * Shows three swipeable pages (sales records, a point list and a target hit-rate view) under a tab
 * strip, and lets the user filter them by one product category chosen from a toolbar dialog. The
 * chosen category lives in one shared field. Whenever the page changes or a filter is picked, it
 * is pushed only to the page now showing, so each page picks it up when it is reached. On creation
 * the activity also starts a brand-list fetch for the stored country. It refreshes a network
 * warning banner at start and on every page switch.
 */
package com.teltario.newaa;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.teltario.newaa.preference.Preference;
import com.teltario.newaa.salesrecord.SalesRecord;
import com.teltario.newaa.salesrecord.SalesRecordCtl;
import com.teltario.newaa.scanbarcode.BrandFetcher;
import com.teltario.newaa.util.UiUtil;
import com.teltario.newaa.util.Util;
import com.teltario.newaa.view.MutiProductView;
import com.teltario.newaa.view.PointListView;
import com.teltario.newaa.view.TargetHitRateView;
import com.teltario.newaa.webservice.item.salserecords.CountryBrandItem;

import java.util.ArrayList;
import java.util.List;

public class SaleInfoActivity extends AppCompatActivity  {

    /**
     * Both hold concrete page views; the filter adapter casts mTargetHitRate to TargetHitRateView
     * to read the category list.
     */
    private MutiProductView mTargetHitRate, mPointList;
    private SalesRecord mSalesRecord;
    private ArrayList<View> mViews;
    private SalesInfoPageAdapter mAdapter;
    private ViewPager mViewPager;
    /**
     * Current filter category, shared by the dialog, the page-change listener and the row
     * highlight. It starts as "All", and the dialog can preselect it only if the category list
     * contains that exact string.
     */
    private String mSelectedProduct ="All";
    /**
     * Stays empty unless preferences hold a non-empty country; this is the value handed to the
     * brand fetch.
     */
    private String mCountryId= "";
    BrandFetcher mBrandFetcher;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sales_info);


        // Read before the pages are set up, as the sales record page is built with it.
        if(!"".equals(Preference.getCountry()) && Preference.getCountry()!=null){
            mCountryId=Preference.getCountry();
        }

        // Must run before the page-change listener below is attached, because it is what assigns
        // mViewPager.
        initViewPage();
        setToolbar();

        mBrandFetcher = new BrandFetcher(SaleInfoActivity.this);
        mBrandFetcher.fetchBrandList(mCountryId);
        updateGlobalWarning();

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                updateGlobalWarning();
                // Positions follow the order the views were added in initViewPage: 0 is the sales
                // record, 1 the point list and 2 the hit rate. Only the sales record page
                // refetches its data and shows its loading bar; the other two are just given the
                // category.
                switch (position) {
                    case 0:
                        mSalesRecord.getCtl().setProductSelect(mSelectedProduct);
                        mSalesRecord.getCtl().fetchData();
                        mSalesRecord.getLoadingBar().setVisibility(View.VISIBLE);
                        break;
                    case 1:
                        mPointList.ProductSelect(mSelectedProduct);
                        break;
                    case 2:
                        mTargetHitRate.ProductSelect(mSelectedProduct);
                        break;

                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Any drag or settle of the pager hides the soft keyboard, so a keyboard opened by
                // the point list's search box does not stay up over other pages.
                InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) imm.hideSoftInputFromWindow(mViewPager.getWindowToken(), 0);
            }
        });


    }

    /**
     * Fills mViews in the fixed order sales record, point list, hit rate. That order must match
     * both the title array from getPageTitle and the position switches elsewhere. The adapter and
     * tab strip are attached only after all three views exist.
     */
    private void initViewPage() {
        mViewPager = (ViewPager) findViewById(R.id.viewpage);
        PagerSlidingTabStrip mTabs = (PagerSlidingTabStrip) findViewById(R.id.ty_tabs);
        mViews = new ArrayList<View>();
        String[] mTitileId = getPageTitle();
        Log.e("TAG", "initViewPage: " );
        initSalesRecord();
        initPointList();
        initSalesResult();

        mAdapter = new SalesInfoPageAdapter(mTitileId, mViews);
        mViewPager.setAdapter(mAdapter);
        mTabs.setViewPager(mViewPager);
    }

    /**
     * Turns on fullscreen mode, installs the layout's toolbar as the action bar and enables the up
     * arrow, which onOptionsItemSelected maps to back.
     */
    public void setToolbar() {
        UiUtil.setFullscreenMode(this);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The filter item uses an ImageButton action view, so taps reach its own click listener
        // rather than onOptionsItemSelected. setPaddingRelative takes pixels, so 16 px is added on
        // the end side.
        getMenuInflater().inflate(R.menu.menu_sales_info, menu);
        MenuItem filter = menu.findItem(R.id.filter);
        ImageButton imageButton = (ImageButton) filter.getActionView();
        imageButton.setImageResource(R.drawable.ic_filter_navi_white);
        imageButton.setBackgroundColor(Color.TRANSPARENT);
        imageButton.setPaddingRelative(0,0,16,0);
        imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                createFilterDialog();
            }
        });
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Builds a single-choice dialog over the hit-rate view's categories with the current filter
     * checked. If mSelectedProduct is not in the list, indexOf gives -1 and no row is checked.
     * After show(), the window attributes are copied and only the height is reset to WRAP_CONTENT,
     * so the other attributes stay as they were.
     */
    private void createFilterDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        FilterProductListAdapter adapter = new FilterProductListAdapter();
        builder.setSingleChoiceItems(adapter
                , adapter.getPosition(mSelectedProduct)
                , new FilterItemClickListener(adapter)
        )
                .setTitle(getString(R.string.filter));
        AlertDialog d = builder.create();
        d.show();

        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        Window window = d.getWindow();
        params.copyFrom(d.getWindow().getAttributes());
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);
    }

    /**
     * Each dialog builds a fresh adapter, so the category list reflects the hit-rate view at the
     * moment the dialog opens.
     */
    private class FilterProductListAdapter extends BaseAdapter {
        List<String> mProductList = new ArrayList<String>();

        public FilterProductListAdapter() {
            initData();
        }

        private void initData() {
            // Replaces the empty default list; the dialog's row positions index straight into this
            // list.
            mProductList = ((TargetHitRateView) mTargetHitRate).getProductCategoryArray();
        }

        @Override
        public int getCount() {
            return mProductList.size();
        }

        @Override
        public String getItem(int position) {
            return mProductList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Returns -1 when the item is absent and the first match when it appears twice.
         */
        public int getPosition(String item) {
            return mProductList.indexOf(item);
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            // Reuses a recycled row and its cached holder when given one, and inflates only for
            // new rows.
            ViewHolder holder;
            if (view == null) {
                view = getLayoutInflater().inflate(R.layout.item_product, null);
                holder = new ViewHolder();
                holder.mProductName = (TextView) view.findViewById(R.id.product_name);
                holder.mSelect = (ImageView) view.findViewById(R.id.selected);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            holder.mProductName.setText(mProductList.get(position));
            // The selected category gets the selected colour and a visible check mark. All others
            // get the normal colour with the mark set to GONE, so recycled rows never keep a stale
            // mark.
            if (mSelectedProduct.equals(getItem(position))) {
                holder.mProductName.setTextColor(getResources().getColor(R.color.text_selected));
                holder.mSelect.setVisibility(View.VISIBLE);
            } else {
                holder.mProductName.setTextColor(getResources().getColor(R.color.text_normal));
                holder.mSelect.setVisibility(View.GONE);
            }
            return view;
        }

        class ViewHolder {
            TextView mProductName;
            ImageView mSelect;
        }
    }

    private class FilterItemClickListener implements DialogInterface.OnClickListener {
        FilterProductListAdapter mAdapter;

        public FilterItemClickListener(FilterProductListAdapter adapter) {
            mAdapter = adapter;
        }

        @Override
        public void onClick(DialogInterface dialogInterface, int which) {
            // which is the clicked row's position in the same adapter, so it maps directly to a
            // category name.
            mSelectedProduct = mAdapter.getItem(which);
            // Applies the new filter only to the page now showing; the other pages receive it in
            // onPageSelected when the user reaches them.
            switch (mViewPager.getCurrentItem()) {
                case 0:
                    mSalesRecord.getCtl().setProductSelect(mSelectedProduct);
                    mSalesRecord.getCtl().fetchData();
                    mSalesRecord.getLoadingBar().setVisibility(View.VISIBLE);
                    break;
                case 1:
                    mPointList.ProductSelect(mSelectedProduct);
                    break;
                case 2:
                    mTargetHitRate.ProductSelect(mSelectedProduct);
                    break;
            }
            // Dismissing right after the click makes one tap both select and close.
            dialogInterface.dismiss();
        }
    }

    /**
     * Serves the three prebuilt views. instantiateItem adds and returns the same view object, and
     * isViewFromObject compares identity, so each page's key is its view.
     */
    private class SalesInfoPageAdapter extends PagerAdapter {
        String[] titles;
        List<View> views;

        public SalesInfoPageAdapter(String[] titles, List<View> views) {
            this.titles = titles;
            this.views = views;
        }

        @Override
        public int getCount() {
            return views == null ? 0 : views.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // titles must be at least as long as views; an index past its end throws.
            return titles[position];
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(views.get(position));
            return views.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the view from the container but keeps it in the list, so it is re-added when
            // the page comes back.
            container.removeView(views.get(position));
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

    }

    String[] getPageTitle() {
        final Resources resouces = getResources();
        return new String[]{resouces.getString(R.string.sales_record), resouces.getString(R.string.point_list_title), resouces.getString(R.string.hit_rate_title)};
    }

    /**
     * The controller is built with the record and then set back on it, so the two reference each
     * other. The page-change and filter code reach it through getCtl().
     */
    private void initSalesRecord() {
        mSalesRecord = new SalesRecord(this, mViewPager, mCountryId);
        SalesRecordCtl ctl = new SalesRecordCtl(SaleInfoActivity.this, mSalesRecord);
        mSalesRecord.setCtl(ctl);
        View v = mSalesRecord.getSalesReportView();
        mViews.add(v);
    }

    private void initPointList() {
        mPointList = new PointListView(this);
        View v = mPointList.getView();

        // The search box starts expanded but not focusable, so building the page does not pop up
        // the keyboard.
        SearchView mSearchView = (SearchView)v.findViewById(R.id.searchView);
        mSearchView.setVisibility(View.VISIBLE);
        mSearchView.setIconifiedByDefault(true);
        mSearchView.setSubmitButtonEnabled(true);
        mSearchView.onActionViewExpanded();
        mSearchView.setBackgroundColor(Color.LTGRAY);
        mSearchView.setFocusable(false);
        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            private String TAG = this.getClass().getSimpleName();
            @Override
            public boolean onQueryTextSubmit(String queryText) {
                Log.d(TAG, "onQueryTextSubmit = " + queryText);
                if (null != mSearchView) {
                    // Submitting only closes the keyboard and drops focus; filtering has already
                    // happened on each text change.
                    InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null) imm.hideSoftInputFromWindow(mSearchView.getWindowToken(), 0);
                    mSearchView.clearFocus();
                }
                return true;
            }

            @Override
            public boolean onQueryTextChange(String query) {
                Log.d(TAG, "onQueryTextChange = " + query);
                // Every keystroke refilters the point list, including clearing the box to an empty
                // string.
                mPointList.showPointListByKeyword(query);
                return true;
            }
        });
        mViews.add(v);
    }

    private void initSalesResult() {
        mTargetHitRate = new TargetHitRateView(this);
        View v = mTargetHitRate.getView();
        mViews.add(v);

    }

    private void updateGlobalWarning(){
        // The banner text is set only in the offline branch; when online the banner is only hidden
        // and keeps its old text.
        if(Util.isNetworkConnected(this)){
            Util.toggleView((View)findViewById(R.id.network_warning),false);
        }else{
            Util.toggleView((View)findViewById(R.id.network_warning),true);
            ((TextView)findViewById(R.id.global_warning_text)).setText(R.string.no_network_err);
        }
    }

    public void onFetchBrandFailed() {
        // Failure is only logged; the sales record keeps whatever brand list it already had.
        Log.e("TAG", "onFetchBrandFailed: fetch brand failed " );
    }

    public void onFetchBrandSuccess(List<CountryBrandItem> list) {
        // An empty list is ignored, so a brand list already set is not replaced by an empty one.
        if(list.size()>0){
            mSalesRecord.setBrandList(list);
        }
    }

}
