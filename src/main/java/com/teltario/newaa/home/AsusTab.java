/*
 * Builds the home tab of company functions. A Context supplies the tab title, and each entry is an
 * IchannelFunction whose execute opens a screen. The list is stored both on the returned HomeTab
 * and as the "tab_list" argument of a new HomeTabFragment, which shows it. The caller must set the
 * approve list on the Builder before calling build, because build reads it.
 */
package com.teltario.newaa.home;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.annimon.stream.Collectors;
import com.annimon.stream.Stream;
import com.teltario.newaa.ContactASUSIntent;
import com.teltario.newaa.R;
import com.teltario.newaa.WebViewActivity;
import com.teltario.newaa.community.CommunityActivity;
import com.teltario.newaa.preference.Preference;
import com.teltario.newaa.productinfo.ProductLineActivity;
import com.teltario.newaa.repair.RMAQueryActivity;

import java.util.ArrayList;
import java.util.Set;

public class AsusTab extends HomeTab {

  private AsusTab(HomeTabFragment mFragment, String mTitle,
      ArrayList<IchannelFunction> mFunctionList) {
    super(mFragment, mTitle, mFunctionList);
  }

  public static class Builder extends HomeTab.Builder {
    /**
     * Function keys allowed for this tab; build checks it for "ASUS_SCHOOL", so it must be set and
     * non-null before build is called.
     */
    private Set<String> mApproveFuncList;

    public Builder setApproveFuncList(Set<String> list) {
      mApproveFuncList = list;
      return this;
    }

    @Override
    public HomeTab build(Context context) {

      HomeTabFragment fragment = new HomeTabFragment();
      String title = context.getResources().getString(R.string.asus_tab);
      ArrayList<IchannelFunction> functionList = new ArrayList<>();
      // The university entry is added only when approved and is a plain IchannelFunction, so its
      // action comes from the title switch in IchannelFunction.execute; the entries below override
      // execute instead.
      if (mApproveFuncList.contains("ASUS_SCHOOL")) {
        functionList
            .add(new IchannelFunction(R.string.university, R.drawable.ic_university));
      }
      IchannelFunction productInfo = new IchannelFunction(R.string.product_info,
          R.drawable.ic_product_info) {
        @Override
        public void execute(Activity mActivity) {
          mActivity.startActivity(new Intent(mActivity, ProductLineActivity.class));
        }
      };
      functionList.add(productInfo);
      IchannelFunction repairStatus = new IchannelFunction(R.string.repair_status,
          R.drawable.ic_repair_status) {
        @Override
        public void execute(Activity mActivity) {
          Intent intent = new Intent(mActivity, RMAQueryActivity.class);
          mActivity.startActivity(intent);
        }
      };
      functionList.add(repairStatus);
      IchannelFunction official_site = new IchannelFunction(R.string.official_site,
          R.drawable.ic_official_web) {
        @Override
        public void execute(Activity mActivity) {
          // The country code is appended to the site URL as a path segment; if no app can handle
          // ACTION_VIEW, the page opens in WebViewActivity under the "URL" extra.
          String url = "https://www.teltario.com/" + Preference.getCountry();
          try {
            mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
          } catch (ActivityNotFoundException ex) {
            Intent i = new Intent(mActivity, WebViewActivity.class);
            i.putExtra("URL", url);
            mActivity.startActivity(i);
          }

        }
      };
      functionList.add(official_site);
      IchannelFunction community = new IchannelFunction(R.string.community,
          R.drawable.ic_community) {
        @Override
        public void execute(Activity mActivity) {
          Intent intent = new Intent(mActivity, CommunityActivity.class);
          mActivity.startActivity(intent);
        }
      };
      functionList.add(community);
      IchannelFunction ct_asus = new IchannelFunction(R.string.contact_asus,
          R.drawable.ic_contact_us) {
        @Override
        public void execute(Activity mActivity) {
          Intent intent = new ContactASUSIntent.Builder(
              Preference.getLoginId(),
              Preference.getCountry()).build();
          mActivity.startActivity(intent);
        }
      };
      functionList.add(ct_asus);
      // The list also travels in the fragment's arguments; if the bundle is parceled, each entry
      // is rebuilt by IchannelFunction.CREATOR from its two resource ids only.
      Bundle bundle = new Bundle();
      bundle.putParcelableArrayList("tab_list", functionList);
      fragment.setArguments(bundle);
      return new HomeTab(fragment, title, functionList);
    }

    /**
     * Every user type falls to the default branch, which returns a new list without the product
     * info and community entries; the input list is not changed.
     */
    private ArrayList<IchannelFunction> filterRoleMenu(
        ArrayList<IchannelFunction> funLists) {
      String userType = Preference.getUserType();

      switch (userType) {
        default:
          return Stream.of(funLists)
              .filter(function -> function.getmTitleRes() != R.string.product_info
                  && function.getmTitleRes() != R.string.community)
              .collect(
                  Collectors.toCollection(ArrayList::new));
      }
    }
  }
}
