/*
 * Shows one product's detail screen from the name, image URL, hashed id and where-to-buy count in
 * the launching intent. Each extra is read under the key set chosen by the "type" extra. onCreate
 * copies those values into mProductItem, records the item in the view history, then builds the
 * where-to-buy link, the toolbar and a three-tab pager whose fragments all receive the hashed id.
 * onStart loads the product image, either from bytes passed in the intent or by downloading it on
 * a worker thread, and records the item in the history again once the image is stored.
 */
package com.teltario.newaa.productinfo;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.teltario.newaa.R;
import com.teltario.newaa.productinfo.adapter.ProductDetailViewPagerAdapter;
import com.teltario.newaa.util.UiUtil;
import com.teltario.newaa.webservice.ApiUtils;
import com.teltario.newaa.webservice.item.productinfo.ProductItem;
import com.google.android.material.tabs.TabLayout;

import java.io.ByteArrayOutputStream;

public class ProductDetailActivity extends AppCompatActivity {
    /**
     * Holds the values shown on this screen plus the image bytes; this one instance is written to
     * the view history after creation and again after the image load.
     */
    private final ProductItem mProductItem = new ProductItem();
    private ViewPager mPager;
    private TabLayout mPagerTitleTab;
    private FrameLayout mWhereToBuyView;
    private int mDataType;
    private String mHashedId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_detail);

        // The "type" extra picks a row of ProductItem.fieldTags, so the same activity accepts
        // extras keyed for history entries (type 0) or search results (type 1); a missing "type"
        // reads as 0.
        mDataType = getIntent().getExtras().getInt("type");
        String pName = getIntent().getExtras().getString(ProductItem.fieldTags[mDataType][1]);
        // The count arrives as a string; text that is not a decimal integer makes Integer.parseInt
        // throw, and the activity fails to start.
        int wtbCount = Integer.parseInt(getIntent().getExtras().getString(ProductItem.fieldTags[mDataType][3]));
        mHashedId = getIntent().getExtras().getString(ProductItem.fieldTags[mDataType][0]);
        String ImgUrl = getIntent().getExtras().getString(ProductItem.fieldTags[mDataType][2]);
        // Fields 0 to 3 are filled in the order the tag row uses: tag 0 hashed id, tag 1 name, tag
        // 2 image URL, tag 3 where-to-buy count.
        mProductItem.setField(0, mHashedId);
        mProductItem.setField(1, pName);
        mProductItem.setField(2, ImgUrl);
        mProductItem.setField(3, Integer.toString(wtbCount));

        // This first history entry has no image yet; fetchProductImage records the item again once
        // bytes are stored.
        addHistory(mProductItem);

        ((TextView) findViewById(R.id.product_name)).setText(pName);
        setWheretoBuyView(wtbCount);
        setToolbar(pName);
        setPager();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The image load runs on each start while field 5 of the item is still null.
        if(mProductItem.getField(5) == null){
            fetchProductImage();
        }
    }


    private void fetchProductImage() {

        // Entries reopened from the history dialog carry their stored image bytes, so they are
        // decoded locally and nothing is downloaded.
        byte[] imageByteArray = this.getIntent().getByteArrayExtra("image");
        if(imageByteArray != null){
            Bitmap bitmap = BitmapFactory.decodeByteArray(imageByteArray, 0, imageByteArray.length);
            ImageView img = (ImageView) ProductDetailActivity.this.findViewById(R.id.img);
            img.setImageBitmap(bitmap);
            mProductItem.storeImageByteArray(imageByteArray);
            ProductDetailActivity.this.findViewById(R.id.pb).setVisibility(View.GONE);
            addHistory(mProductItem);
        }else {

            // The download runs off the main thread, and the view updates are posted back with
            // runOnUiThread because views may only be touched on the UI thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final Bitmap bmp = ApiUtils.getBitmapFromUrl(mProductItem.getField(2));
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A null bitmap leaves the image view unchanged, but the spinner is
                            // still hidden and the item is still re-recorded, without image bytes.
                            if (bmp != null) {
                                ImageView img = (ImageView) ProductDetailActivity.this.findViewById(R.id.img);
                                img.setImageBitmap(bmp);
                                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                                // The bitmap is re-encoded as PNG so the history keeps bytes that
                                // the intent-bytes branch above can decode later; PNG is lossless,
                                // so the quality value 100 has no effect.
                                bmp.compress(Bitmap.CompressFormat.PNG, 100, stream);
                                byte[] byteArray = stream.toByteArray();
                                mProductItem.storeImageByteArray(byteArray);
                            }
                            ProductDetailActivity.this.findViewById(R.id.pb).setVisibility(View.GONE);
                            addHistory(mProductItem);
                        }
                    });
                }
            }).start();
        }
    }

    private void addHistory(ProductItem item) {
        ViewHistory.getInstance(getApplicationContext()).updateHistory(item);
    }


    private void setToolbar(String title) {
        UiUtil.setFullscreenMode(this);
        final Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(title);
        setSupportActionBar(toolbar);
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();
        // The up arrow enabled in setToolbar just closes this screen.
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * setup viewpager for title
     */
    private void setPager() {
        mPager = (ViewPager) findViewById(R.id.vp_pager);
        // One bundle is shared by all three fragments, and it keys the hashed id under
        // fieldTags[0][0] whatever mDataType is, because that is the key the fragments read.
        Bundle bundle = new Bundle();
        bundle.putString(ProductItem.fieldTags[0][0], mHashedId);

        ProductDetailViewPagerAdapter adapter =
                new ProductDetailViewPagerAdapter(getFragmentManager());

        OverviewFragment overviewFragment = new OverviewFragment();
        overviewFragment.setArguments(bundle);
        // Tabs appear in the order the fragments are added: overview, pictures, specs.
        adapter.addFragment(overviewFragment, getResources().getString(R.string.overview));

        PicturesFragment pictureFragment = new PicturesFragment();
        pictureFragment.setArguments(bundle);
        adapter.addFragment(pictureFragment, getResources().getString(R.string.pictures));

        SpecFragment specFragment = new SpecFragment();
        specFragment.setArguments(bundle);
        adapter.addFragment(specFragment, getResources().getString(R.string.specs));

        // With three pages, a limit of two keeps every page alive once created, so switching tabs
        // does not rebuild their views.
        mPager.setOffscreenPageLimit(2);
        mPager.setAdapter(adapter);
        mPagerTitleTab = (TabLayout) findViewById(R.id.ty_tabs);
        mPagerTitleTab.setTabGravity(TabLayout.GRAVITY_FILL);
        mPagerTitleTab.setupWithViewPager(mPager);
    }

    private void setWheretoBuyView(int wtb_count) {
        mWhereToBuyView = findViewById(R.id.where_to_buy);
        // A count of zero or less hides the link entirely; for example "0" hides it, while "3"
        // shows it underlined and clickable.
        if (wtb_count < 1) {
            mWhereToBuyView.setVisibility(View.GONE);
        } else {
            TextView text = mWhereToBuyView.findViewById(R.id.where_to_buy_txt);
            text.setPaintFlags(text.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            mWhereToBuyView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showWheretoBuy();
                }
            });
        }
    }

    private void showWheretoBuy() {
        Intent newIntent = new Intent(this, WheretoBuyActivity.class);
        // WheretoBuyActivity receives the hashed id under the type-0 key, whichever type opened
        // this screen.
        newIntent.putExtra(ProductItem.fieldTags[0][0], mHashedId);
        startActivity(newIntent);
    }
}
