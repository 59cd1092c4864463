package com.teltario.newaa.home;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableStringBuilder;

import androidx.core.content.ContextCompat;

import com.annimon.stream.Stream;
import com.teltario.newaa.ContactASUSIntent;
import com.teltario.newaa.R;
import com.teltario.newaa.WebViewActivity;
import com.teltario.newaa.community.CommunityActivity;
import com.teltario.newaa.preference.Preference;
import com.teltario.newaa.repair.RMAQueryActivity;
import com.teltario.newaa.view.CustomImageSpan;

import java.util.ArrayList;
import java.util.Set;

/**
 * Holds the home menu items and a title variant with a red-dot image, used when a survey or unread
 * news is pending.
 */
public class MenuFunction {

    protected ArrayList<MenuFunctionItem> mFunctionList;
    private static int mNewsIndex;
    private Integer mSurveyIndex;

    private boolean mNeedSurvey = false;
    private CharSequence mTitleRedDot = null;
    private Boolean mHasNews = false;

    private Context mContext;

    protected MenuFunction(Context context, ArrayList<MenuFunctionItem> functionList, Integer newsIndex, Integer surveyIndex) {
        mContext = context;
        mNewsIndex = newsIndex;
        mFunctionList = functionList;
    }

    public ArrayList<MenuFunctionItem> getFunctionList() {
        return mFunctionList;
    }

    public CharSequence getTitle() {
        if (!mNeedSurvey && !mHasNews) {
            return getTitle();
        }
        return mTitleRedDot;
    }

    /**
     * The survey flag always lands on the last list item, which build makes the scan_it_title
     * entry. The dotted title is built only once and then reused.
     */
    public void setNeedSurvey(boolean needSurvey) {
        mNeedSurvey = needSurvey;
        mFunctionList.get(mFunctionList.size() - 1).setRedDot(needSurvey);
        if (needSurvey && mTitleRedDot == null) {
            setTitleRedDot();
        }
    }


    /**
     * single() requires exactly one item with the news title; zero or several matches throw. The
     * unread count is passed to the item, and the adapter caps its display at "99+".
     */
    public void setUnreadNews(int unreadNum) {
        mHasNews = true;

        MenuFunctionItem item = Stream.of(mFunctionList)
                .filter(functionItem -> functionItem.getmTitleRes() == R.string.news)
                .single();

        item.setRedDot(true);
        item.setRedDotNumber(unreadNum);

        if (mTitleRedDot == null) {
            setTitleRedDot();
        }
    }

    private void setTitleRedDot() {
        // Two trailing spaces are added. The span replaces only the last one with the dot image,
        // and the first stays as a gap after the text.
        SpannableStringBuilder sb = new SpannableStringBuilder(getTitle() + "  ");
        Drawable myDrawable = ContextCompat.getDrawable(mContext, R.drawable.notification_dot);
        // Bounds must be set, or the image span has no size to draw.
        myDrawable.setBounds(0, 0, myDrawable.getIntrinsicWidth(), myDrawable.getIntrinsicHeight());
        CustomImageSpan span = new CustomImageSpan(myDrawable, 2);
        sb.setSpan(span, sb.length() - 1, sb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mTitleRedDot = sb;
    }


    /**
     * Builds the menu in a fixed order: approved features first, in the order checked here, then
     * the entries every user gets.
     */
    public static class Builder {

        public static int MERCHANDISER = 1;
        public static int DEALER = 2;
        public static int PROMOTER = 0;

        private Set<String> mApproveFuncList;
        private int mType;
        private Integer mNewsIndex = null;
        private Integer mSurveyIndex = null;

        public Builder setApproveFuncList(Set<String> approveFuncList) {
            mApproveFuncList = approveFuncList;
            return this;
        }

        public Builder setType(int type) {
            mType = type;
            return this;
        }

        public MenuFunction build(Context context) {
            ArrayList<MenuFunctionItem> functionList = new ArrayList<>();
            // setApproveFuncList must be called before build. Keys are matched exactly, case
            // included.
            if (mApproveFuncList.contains("SALES_INCENTIVE")) {
                functionList.add(new MenuFunctionItem(R.string.scan_bar_code, R.drawable.ic_main_sacn));
            }
            if (mApproveFuncList.contains("SALES_INFORMATION")) {
                functionList.add(new MenuFunctionItem(R.string.sales_information, R.drawable.ic_main_sales_information));
            }
            if (mApproveFuncList.contains("POINT_SALES_INCENTIVE")) {
                functionList.add(new MenuFunctionItem(R.string.redeem, R.drawable.ic_main_redeem));
            }
            if (mApproveFuncList.contains("DEAL_REGISTRATION")) {
                functionList.add(new MenuFunctionItem(R.string.aa_deal_registration, R.drawable.ic_main_deal_registration));
            }
            if (mApproveFuncList.contains("PBA")) {
                functionList.add(new MenuFunctionItem(R.string.aa_pba, R.drawable.ic_main_pba));
            }

            // Repair status, contact, official site, community and scan entries are added whatever
            // features are approved.
            functionList.add(new MenuFunctionItem(R.string.repair_status, R.drawable.ic_main_repair_status) {
                @Override
                public void execute(Activity mActivity) {
                    mActivity.startActivity(new Intent(mActivity, RMAQueryActivity.class));
                }
            });

            functionList.add(new MenuFunctionItem(R.string.contact_asus, R.drawable.ic_main_contact_us) {
                @Override
                public void execute(Activity mActivity) {
                    mActivity.startActivity(new ContactASUSIntent.Builder(Preference.getLoginId(),
                            Preference.getCountry()).build());

                }
            });

            functionList.add(new MenuFunctionItem(R.string.official_site, R.drawable.ic_main_official_web) {
                @Override
                public void execute(Activity mActivity) {
                    String url;
                    switch (Preference.getCountry()) {
                        case "AE":
                            url = "http://www.vendor.example/me-en/";
                            break;
                        default:
                            url = "http://www.vendor.example";
                    }
                    // If no app can handle the view intent, the page opens in the in-app
                    // WebViewActivity instead.
                    try {
                        mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } catch (ActivityNotFoundException e) {
                        Intent intent = new Intent(mActivity, WebViewActivity.class);
                        intent.putExtra("URL", url);
                        mActivity.startActivity(intent);
                    }
                }
            });

            functionList.add(new MenuFunctionItem(R.string.community, R.drawable.ic_main_community) {
                @Override
                public void execute(Activity mActivity) {
                    mActivity.startActivity(new Intent(mActivity, CommunityActivity.class));
                }
            });

            // Index of the community entry, taken before the final add. With no approved features,
            // the four fixed entries give index 3.
            mNewsIndex = functionList.size() - 1;
            // This must stay the last add, because setNeedSurvey marks the last item in the list.
            functionList.add(new MenuFunctionItem(R.string.scan_it_title, R.drawable.ic_main_sacn));

            return new MenuFunction(context, functionList, mNewsIndex, mSurveyIndex);
        }

    }
}
