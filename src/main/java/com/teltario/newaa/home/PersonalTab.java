/*
 * Personal home tab whose function grid and title carry red-dot badges. Builder.build assembles
 * the function list from the approved function keys, hands it to a new HomeTabFragment under the
 * "tab_list" argument, and passes the same list into the tab. Later, setNeedSurvey and
 * setUnreadNews set badges on entries of that list. The first time either one needs it, it builds
 * a title with a dot image appended. getTitle returns that decorated title while either flag is
 * set and the plain title otherwise.
 */
package com.teltario.newaa.home;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;

import androidx.core.content.ContextCompat;

import com.annimon.stream.Collectors;
import com.annimon.stream.Stream;
import com.teltario.newaa.R;
import com.teltario.newaa.preference.Preference;
import com.teltario.newaa.view.CustomImageSpan;

import java.util.ArrayList;
import java.util.Set;

public class PersonalTab extends HomeTab {
    private static int mNewsIndex;
    private Integer mSurveyIndex;
    private boolean mNeedSurvey = false;
    /**
     * Built once on first need and reused after that; it stays null until a survey or news badge
     * is first requested.
     */
    private CharSequence mTitle_red_dot = null;
    private Boolean mHasNews = false;
    private Context mContext;

    private PersonalTab(Context context, HomeTabFragment fragment, String tabTitle, ArrayList<IchannelFunction> IchannelFunctionList, Integer newsIndex, Integer surveyIndex) {
        super(fragment, tabTitle, IchannelFunctionList);
        mContext = context;
        mNewsIndex = newsIndex;
        mSurveyIndex = surveyIndex;
    }

    @Override
    public CharSequence getTitle() {
        if (mNeedSurvey || mHasNews)
            return mTitle_red_dot;
        else
            return super.getTitle();

    }

    public void setNeedSurvey(boolean needSurvey) {
        mNeedSurvey = needSurvey;
        // The badge goes on the last entry of the list, and the fragment is asked to redraw; an
        // empty list makes get(size - 1) throw.
        mFunctionList.get(mFunctionList.size() - 1).setRedDot(needSurvey);
        mFragment.notifyDataChanged();
        // Clearing the flag keeps the cached decorated title, but getTitle stops returning it
        // unless news is also flagged.
        if (needSurvey && mTitle_red_dot == null)
            setTabTitleRedDot();
    }

    public void setUnreadNews(int count) {
        // The shown code only ever sets this to true, so once news arrives the title keeps its
        // dot.
        mHasNews = true;

        // single() needs exactly one entry titled news; build always adds one, so a list from
        // build meets this.
        IchannelFunction news = Stream.of(mFunctionList)
                .filter(fun -> fun.getmTitleRes() == R.string.news)
                .single();
        news.setRedDot(true);
        news.setRedDotNumber(count);

        if (mTitle_red_dot == null)
            setTabTitleRedDot();
    }

    private void setTabTitleRedDot() {
        // Two spaces are appended and the image span covers only the last one, leaving the first
        // as a gap. For example, "Campaign" becomes length 10 and the span covers [9, 10).
        String text = super.getTitle() + "  ";
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        Drawable image = ContextCompat.getDrawable(mContext, R.drawable.notification_dot);
        // An ImageSpan draws with the drawable's bounds, so they are set here to the intrinsic
        // size.
        image.setBounds(0, 0, image.getIntrinsicWidth(), image.getIntrinsicHeight());
        final CustomImageSpan span = new CustomImageSpan(image, ImageSpan.ALIGN_CENTER);
        builder.setSpan(span, builder.length() - 1, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        mTitle_red_dot = builder;
    }

    public static class Builder extends HomeTab.Builder {

        private Set<String> mApproveFuncList;
        private Integer mSurveyIndex = null;
        private Integer mNewsIndex = null;
        public static int MERCHANDISER = 1;
        public static int DEALER = 2;
        public static int PROMOTER = 0;
        private int mType;

        public Builder setApproveFuncList(Set<String> list) {
            mApproveFuncList = list;
            return this;
        }

        public Builder setType(int type) {
            mType = type;
            return this;
        }

        /**
         * setApproveFuncList must be called first, since contains on a null set throws. Entries
         * are added in a fixed order: PBA, deal registration, news, scan barcode, sales
         * information, my point, redeem. News and redeem are always present.
         */
        @Override
        public HomeTab build(Context context) {
            HomeTabFragment fragment = new HomeTabFragment();
            String tabTitle = context.getResources().getString(R.string.campaign_tab);
            ArrayList<IchannelFunction> list = new ArrayList<IchannelFunction>();

            if (mApproveFuncList.contains("PBA")) {
                list.add(new IchannelFunction(R.string.aa_pba, R.drawable.ic_main_pba));
            }

            if (mApproveFuncList.contains("DEAL_REGISTRATION")) {
                list.add(new IchannelFunction(R.string.aa_deal_registration, R.drawable.ic_main_deal_registration));
            }

            list.add(new IchannelFunction(R.string.news, R.drawable.ic_news));
            // The news index equals the number of entries added before it: with both PBA and
            // DEAL_REGISTRATION approved it is 2, and with neither it is 0.
            mNewsIndex = list.size() - 1;

            if (mApproveFuncList.contains("SALES_INCENTIVE")) {
                list.add(new IchannelFunction(R.string.scan_bar_code, R.drawable.ic_main_sacn));
            }

            if (mApproveFuncList.contains("SALES_INFORMATION")) {
                list.add(new IchannelFunction(R.string.sales_information, R.drawable.ic_main_sales_information));
            }

            if (mApproveFuncList.contains("POINT_SALES_INCENTIVE")) {
                list.add(new IchannelFunction(R.string.my_point, R.drawable.ic_mypoint));
            }

            list.add(new IchannelFunction(R.string.redeem, R.drawable.ic_main_redeem));

            Bundle bundle = new Bundle();
            bundle.putParcelableArrayList("tab_list", list);
            fragment.setArguments(bundle);

            return new PersonalTab(context, fragment, tabTitle, list, mNewsIndex, mSurveyIndex);
        }

        /**
         * Maps the user type code to a number. "DO" and "DS" keep the whole list. Every other
         * code, including an unmatched one that stays at -1, drops the PBA, deal registration,
         * sales information and scan barcode entries.
         */
        private ArrayList<IchannelFunction> filterRoleMenu(ArrayList<IchannelFunction> funLists) {
            int type = -1;

            switch (Preference.getUserType()) {
                case "DO":
                    type = 0;
                    break;
                case "DS":
                    type = 1;
                    break;
                case "P":
                    type = 2;
                    break;
                case "M":
                    type = 3;
                    break;
                case "RS":
                    type = 4;
                    break;
            }

            switch (type) {
                case 0:
                case 1:
                    return funLists;
                default:
                    return Stream.of(funLists)
                            .filter(fun -> fun.getmTitleRes() != R.string.aa_pba && fun.getmTitleRes() != R.string.aa_deal_registration)
                            .filter(fun -> fun.getmTitleRes() != R.string.sales_information && fun.getmTitleRes() != R.string.scan_bar_code)
                            .collect(Collectors.toCollection(ArrayList::new));
            }
        }
    }
}
