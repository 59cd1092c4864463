/*
 * Holds one home tab's fragment, title and function list, as made from a Context by a subclass of
 * the abstract Builder; the getters return the stored objects themselves.
 */
package com.teltario.newaa.home;

import android.content.Context;

import java.util.ArrayList;

public class HomeTab {
  protected HomeTabFragment mFragment;
  protected String mTitle;
  protected ArrayList<IchannelFunction> mFunctionList;

  protected HomeTab(HomeTabFragment mFragment, String mTitle,
      ArrayList<IchannelFunction> mFunctionList) {
    this.mFragment = mFragment;
    this.mTitle = mTitle;
    this.mFunctionList = mFunctionList;
  }

  public HomeTabFragment getFragment() {
    return mFragment;
  }

  public CharSequence getTitle() {
    return mTitle;
  }

  public ArrayList<IchannelFunction> getFunctionList() {
    return mFunctionList;
  }


  public static abstract class Builder {
    public abstract HomeTab build(Context context);


  }
}
