/*
 * Shows the full detail of one course: a swipeable strip of preview pages, its status, title, HTML
 * description, level, points, credits, a list of material files and a button to start a test.
 * onCreate runs a fixed chain: init parses the course JSON, then the views are found, the toolbar
 * is set up, one preview page is built per URL item, the pager is wired and the text fields are
 * filled. Almost every step reads mCourse, so init must run first. When the test screen returns,
 * the course is fetched again through UniversityFetcher, and the page is redrawn in
 * onFetchDataFinish only if the status changed.
 */
package com.teltario.newaa.university;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.annimon.stream.Collectors;
import com.annimon.stream.Stream;
import com.teltario.newaa.GlideApp;
import com.teltario.newaa.R;
import com.teltario.newaa.WebViewActivity;
import com.teltario.newaa.university.adapter.MaterialRecyclerViewAdapter;
import com.teltario.newaa.util.UiUtil;
import com.teltario.newaa.util.photoPreviewer.ShowImageActivity;
import com.teltario.newaa.view.SpacesItemDecoration;
import com.teltario.newaa.webservice.item.asusschool.CourseItem;
import com.teltario.newaa.webservice.item.asusschool.ProductItem;
import com.teltario.newaa.webservice.item.asusschool.UrlItem;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class UniversityDetailActivity extends AppCompatActivity {

    private ViewPager mViewPager;
    private TabLayout mTabLayout;
    private PagerAdapter mAdapter;
    /**
     * One prebuilt page per entry of the course's URL list. The pager adapter only adds and
     * removes these views and never inflates new ones.
     */
    private List<View> mViewPages = new ArrayList<>();
    private ImageView mNoImage;
    private ImageView mPreview;
    private TextView mStatus;
    private TextView mTitle;
    private TextView mRefreshDate;
    private WebView mDesc;
    private TextView mLevel;
    private TextView mPoint;
    private TextView mCredits;
    private TextView mPreviewNumber;
    private View mPreviewBackground;
    private Button mStartTesting;
    private RecyclerView mMaterial;
    private MaterialRecyclerViewAdapter mMaterialRecyclerViewAdapter;
    private CourseItem mCourse;
    /**
     * When this is non-null, both back paths return it to the caller as the "COURSE_STATUS"
     * result.
     */
    private String mCourseStatus;
    private UniversityFetcher mUniversityFetcher;
    /**
     * Request code for the test screen. onActivityResult ignores it and refetches after any
     * returning activity.
     */
    private int COURSE_STATUS_REQUEST = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: the pages and mAdapter must exist before initEvent attaches them, and
        // mCourse before everything else.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_university_detail);
        init();
        findViews();
        setupToolbar();
        initPageAdapter();
        initPointer();
        initEvent();
        setupView();
    }

    private void init() {

        // The course arrives as a JSON string. A missing extra makes Gson return null, and every
        // later step would then throw on mCourse.
        String tmpItem = getIntent().getStringExtra("course");

        Type listType = new TypeToken<CourseItem>() {}.getType();
        mCourse = new Gson().fromJson(tmpItem, listType);
    }

    private void initEvent() {

        mViewPager.setAdapter(mAdapter);
        // The dot indicator is linked only when there are at least two pages, so a single preview
        // shows no dots.
        if (mViewPages.size() > 1)
            mTabLayout.setupWithViewPager(mViewPager, true);

        // The counter starts at "1/N" before any swipe, for example "1/3" for three pages.
        mPreviewNumber.setText("1" + "/" + mViewPages.size());
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // During a drag, position is the leftmost visible page. Swiping from page 1 to
                // page 2 shows "1/3" until the new page settles, then "2/3".
                mPreviewNumber.setText((position + 1) + "/" + mViewPages.size());
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // With no pages the counter and its backdrop are hidden and the no-image placeholder is
        // shown instead.
        if (mViewPages.size() == 0) {

            mPreviewNumber.setVisibility(View.GONE);
            mPreviewBackground.setVisibility(View.GONE);
            mNoImage.setVisibility(View.VISIBLE);
        }
    }

    private void initPointer() {

    }

    private void initPageAdapter() {

        List<UrlItem> urlItems = mCourse.getVideoUrls();

        // Builds the gallery handed to the image viewer: only "PDF"-type URLs, in list order, with
        // null URLs dropped. For items [VIDEO, PDF a, PDF b] this gives [a, b].
        final List<String> urls = Stream.of(urlItems)
                .filter(p -> "PDF".equals(p.getUrlType()))
                .map(p -> p.getUrl())
                .withoutNulls()
                .collect(Collectors.toCollection(ArrayList::new));

        for (UrlItem item : urlItems) {
            // Inflated with a null parent, so the root's layout params are ignored, and the view
            // is added to the pager later.
            View viewPage = LayoutInflater.from(this).inflate(R.layout.course_preview_youtube_item, null);
            ImageView iv_video_pic = (ImageView) viewPage.findViewById(R.id.iv_video_pic);
            iv_video_pic.setScaleType(ImageView.ScaleType.FIT_CENTER);
            // A switch on a String throws NullPointerException if getUrlType() returns null.
            // Unknown types get no thumbnail at all.
            switch (item.getUrlType()) {
                case "PDF" :
                    // A "PDF" item is shown by its own URL, center-cropped. Disk and memory
                    // caching are both off, so every bind downloads it again.
                    GlideApp.with(this)
                            .load(item.getUrl())
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .skipMemoryCache(true)
                            .error(R.drawable.ic_image_error)
                            .centerCrop()
                            .into(iv_video_pic);
                    break;
                case "FILE_PDF" :
                    // File and video items have no image of their own and show the course cover
                    // image instead.
                    GlideApp.with(this)
                            .load(mCourse.getImageUrl())
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .skipMemoryCache(true)
                            .error(R.drawable.ic_image_error)
                            .into(iv_video_pic);
                    break;
                case "VIDEO" :
                    GlideApp.with(this)
                            .load(mCourse.getImageUrl())
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .skipMemoryCache(true)
                            .error(R.drawable.ic_image_error)
                            .into(iv_video_pic);
                    break;
                default:
                    break;
            }

            ImageView iv_video_play = (ImageView) viewPage.findViewById(R.id.iv_video_play);
            iv_video_play.setOnClickListener(view -> {
                if ("PDF".equals(item.getUrlType())) {
                    Intent intent = new Intent(this, ShowImageActivity.class);
                    intent.putStringArrayListExtra("URL", (ArrayList<String>)urls);
                    // The start index is the first position of this URL in the gallery. For [a,
                    // b], tapping b opens at 1; a duplicate URL opens at its first copy.
                    intent.putExtra("POSITION", urls.indexOf(item.getUrl()));
                    startActivity(intent);
                } else if ("FILE_PDF".equals(item.getUrlType())) {
                    // Both a null URL and the literal text "null" count as no link, and the tap
                    // does nothing.
                    if (item.getUrl() != null && !"null".equals(item.getUrl())) {
                        String urlStr = item.getUrl();
                        // The system picks an app for the URI; if none can handle it,
                        // startActivity throws ActivityNotFoundException.
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlStr));
                        startActivity(intent);
                    }
                } else if ("VIDEO".equals(item.getUrlType())) {
                    if (item.getUrl() != null && !"null".equals(item.getUrl())) {
                        String urlStr = item.getUrl();
                        Intent intent = new Intent(this, WebViewActivity.class);
                        intent.putExtra("URL", urlStr);
                        intent.putExtra("Title", item.getTitle());
                        startActivity(intent);
                    }
                }
            });

            TextView url_title = (TextView) viewPage.findViewById(R.id.tv_url_title);
            // With no title the text keeps whatever the layout defines.
            if (item.getTitle() != null) {
                url_title.setText(item.getTitle());
            }
            mViewPages.add(viewPage);
        }

        mAdapter = new PagerAdapter() {
            @Override
            public boolean isViewFromObject(View arg0, Object arg1) {
                return arg0 == arg1;
            }

            @Override
            public int getCount() {
                return mViewPages.size();
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Only detaches the view; it stays in mViewPages and is added back when the page
                // is needed again.
                container.removeView(mViewPages.get(position));
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View v = mViewPages.get(position);
                container.addView(v);
                return v;
            }
        };
    }

    private void setupView() {

        // Maps the server status to a label and a colored border. An unknown status leaves the
        // badge unchanged, and a null status throws.
        switch (mCourse.getStatus()) {
            case "not-started":
                mStatus.setText(getResources().getString(R.string.not_started));
                mStatus.setBackground(getResources().getDrawable(R.drawable.rounded_border_not_started));
                break;
            case "review":
                mStatus.setText(getResources().getString(R.string.review));
                mStatus.setBackground(getResources().getDrawable(R.drawable.rounded_border_reviewed));
                break;
            case "passed":
                mStatus.setText(getResources().getString(R.string.pass));
                mStatus.setBackground(getResources().getDrawable(R.drawable.rounded_border_pass));
                break;
            case "failed":
                mStatus.setText(getResources().getString(R.string.failed));
                mStatus.setBackground(getResources().getDrawable(R.drawable.rounded_border_failed));
                break;
        }

        mTitle.setText(Html.fromHtml(mCourse.getTitle()));
        mRefreshDate.setText(getResources().getString(R.string.KEY_university_update_title) + " " + mCourse.getCdt());
        if (mCourse.getDescription() != null) {
            // HTML collapses raw line breaks, so each break becomes "<br>", and "&amp;" is turned
            // back into "&". For "a\r\nb &amp; c" the result is "a<br>b & c". "\r\n" comes first
            // in the pattern, so it yields one break, not two.
            String tmp = mCourse.getDescription()
                    .replaceAll("(\r\n|\n\r|\r|\n)", "<br>")
                    .replaceAll("(&amp;)", "&");

            // A null base URL loads the HTML with no origin, so relative links in the description
            // cannot resolve.
            mDesc.loadDataWithBaseURL(null, tmp, "text/html", "UTF-8", null);
        }
        // A transparent background lets the screen's background show behind the description.
        mDesc.setBackgroundColor(Color.TRANSPARENT);
        mLevel.setText(String.valueOf(mCourse.getLevel()));
        mPoint.setText(String.valueOf(mCourse.getPoint()));
        mCredits.setText(String.valueOf(mCourse.getCredits()));

        mMaterial.setLayoutManager(new GridLayoutManager(this, 1));
        // setupView also runs again after a refetch, so the decoration is added only on the first
        // run.
        if (mMaterial.getItemDecorationCount() == 0) {
            mMaterial.addItemDecoration(new SpacesItemDecoration(8));
        }
        mMaterialRecyclerViewAdapter = new MaterialRecyclerViewAdapter(this, mCourse.getFileUrls());
        mMaterial.setAdapter(mMaterialRecyclerViewAdapter);

        // The button is only ever hidden here, never made visible again.
        if (!mCourse.isTestExist()) {
            mStartTesting.setVisibility(View.GONE);
        }
    }

    private void findViews() {
        mViewPager = findViewById(R.id.vp_video_preview_youtube);
        mTabLayout = findViewById(R.id.tabDots);
        mNoImage = findViewById(R.id.iv_no_image);
        mPreview = findViewById(R.id.iv_video_pic);
        mStatus = findViewById(R.id.tv_course_status);
        mTitle = findViewById(R.id.tv_course_title);
        mRefreshDate = findViewById(R.id.tv_course_date);
        mDesc = findViewById(R.id.wv_course_desc);
        mLevel = findViewById(R.id.tv_course_level);
        mPoint = findViewById(R.id.tv_course_point);
        mCredits = findViewById(R.id.tv_course_credits);
        mPreviewNumber = findViewById(R.id.tv_preview_number);
        mPreviewBackground = findViewById(R.id.view_preview_background);
        mMaterial = findViewById(R.id.rv_material);
        mStartTesting = findViewById(R.id.btn_start_testing);
    }

    private void setupToolbar() {

        //set fullscreen mode
        UiUtil.setFullscreenMode(this);
        // The title is built from mCourse, so init must already have run.
        Toolbar toolbar = findViewById(R.id.toolbar);
        String title = getToolbarTitle();
        toolbar.setTitle(title);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The caller gets a result only if a new status was recorded; otherwise the result
                // stays at its default.
                if (mCourseStatus != null) {
                    // The extras are put onto this screen's own launch intent, which is then
                    // returned as the result data.
                    getIntent().putExtra("COURSE_STATUS", mCourseStatus);
                    getIntent().putExtra("COURSE_TITLE", mCourse.getTitle());
                    setResult(RESULT_OK, getIntent());
                }
                onBackPressed();
                return true;

        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Handles Back directly rather than through onBackPressed, setting the same result as the
        // Up button before finishing.
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            if (mCourseStatus != null) {
                getIntent().putExtra("COURSE_STATUS", mCourseStatus);
                getIntent().putExtra("COURSE_TITLE", mCourse.getTitle());
                setResult(RESULT_OK, getIntent());
            }

            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Takes a View so it can serve as a click handler for the test button.
     */
    public void openTesting(View view) {
        String urlStr = mCourse.getTestUrl();
        Intent intent = new Intent(this, UniversityWebViewActivity.class);
        intent.putExtra("URL", urlStr);
        // The title extra is the string resource id, an int, not the resolved text.
        intent.putExtra("Title", R.string.course_start_test);
        // The result arrives in onActivityResult, which triggers a refetch of this course.
        startActivityForResult(intent, COURSE_STATUS_REQUEST);
    }

    public String getToolbarTitle() {
        List<String> productNames = new ArrayList<>();

        // Joins all product names with " / ". ["A", "B"] gives "A / B", and no products give an
        // empty title.
        if (mCourse.getProductList() != null && mCourse.getProductList().size() > 0) {
            for (ProductItem productItem : mCourse.getProductList()) {
                productNames.add(productItem.getProductName());
            }
        }

        return TextUtils.join(" / ", productNames);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A new fetcher is built on each return. Its handler calls back onFetchDataFinish on this
        // thread while the activity is still reachable.
        mUniversityFetcher = new UniversityFetcher(this);
        // The id is a String; a non-numeric id makes parseInt throw NumberFormatException here.
        fetchItem(Integer.parseInt(mCourse.getId()));
    }

    private void fetchItem(int courseNo) {
        mUniversityFetcher.fetchItem(courseNo);
    }

    public void onFetchDataFinish(List<CourseItem> courseItem) {
        // Only the first returned course is read, and an empty list would throw
        // IndexOutOfBoundsException.
        String status = courseItem.get(0).getStatus();

        // Redraws only on a real change, for example "not-started" to "passed". setupView then
        // reapplies every field, not just the badge.
        if (!mCourse.getStatus().equals(status)) {
            mCourse.setStatus(status);
            mCourseStatus = status;
            setupView();
        }
    }
}
