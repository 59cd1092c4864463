/*
 * Menu entry that maps its title resource id to an action: execute starts the matching activity
 * or, for upload, shows an upload dialog, and does nothing for an unmatched title. It also keeps a
 * red-dot flag and count, which are not parceled.
 */
package com.teltario.newaa.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import com.teltario.newaa.R;
import com.teltario.newaa.SaleInfoActivity;
import com.teltario.newaa.WebViewActivity;
import com.teltario.newaa.mypoint.PointPeriodActivity;
import com.teltario.newaa.news.NewsTypeActivity;
import com.teltario.newaa.pba.PBAListActivity;
import com.teltario.newaa.redeem.RedeemActivity;
import com.teltario.newaa.scanbarcode.ScanBarcodeActivity;
import com.teltario.newaa.university.UniversityMainActivity;
import com.teltario.newaa.util.Util;
import com.teltario.newaa.webservice.UploadDbController;

public class IchannelFunction extends AbstractFunction {
  /**
   * Rebuilds an entry from the two ints written by writeToParcel, in the same order, through the
   * two-int constructor. The result is a plain IchannelFunction, so a subclass's overridden
   * execute and the red-dot values are not carried over.
   */
  public static final Parcelable.Creator<IchannelFunction> CREATOR = new Parcelable.Creator<IchannelFunction>() {
    public IchannelFunction createFromParcel(Parcel in) {
      int title = in.readInt();
      int img = in.readInt();
      IchannelFunction ichannelFunc_obj = new IchannelFunction(title, img);
      return ichannelFunc_obj;
    }

    public IchannelFunction[] newArray(int size) {
      return new IchannelFunction[size];
    }
  };


  /**
   * Separate from the base class's private field of the same name; the int constructors set both,
   * and execute and getmTitleRes read this one.
   */
  private int mTitleRes;


  private int mImgRes;

  /**
   * Red-dot state starts off and at zero unless the three-argument constructor or the setters
   * change it.
   */
  private boolean bNeedRedDot = false;
  private int mRedDotNumber = 0;

  public IchannelFunction(Parcel in) {
    super(in);
  }

  public IchannelFunction(int _titleRes, int _imgRes) {
    super(_titleRes, _imgRes);
    mTitleRes = _titleRes;
    mImgRes = _imgRes;
  }

  public IchannelFunction(int titleRes, int imgRes, boolean onOff) {
    super(titleRes, imgRes);
    mTitleRes = titleRes;
    mImgRes = imgRes;
    bNeedRedDot = onOff;
  }
  @Override
  void execute(Activity mActivity) {
    Intent intent = null;
    // Matching is by the title resource, so two entries with the same title run the same action.
    switch (mTitleRes) {

      case R.string.university:
        intent = new Intent(mActivity, UniversityMainActivity.class);
        mActivity.startActivity(intent);
        break;

      case R.string.aa_pba:

        intent = new Intent(mActivity, PBAListActivity.class);
        mActivity.startActivity(intent);
        break;

      case R.string.my_point:
        intent = new Intent(mActivity, PointPeriodActivity.class);
        mActivity.startActivity(intent);
        break;

      case R.string.aa_deal_registration:
        intent = new Intent(mActivity,
            WebViewActivity.class);
        // The deal registration page opens in WebViewActivity with its URL, a title resource id
        // and a flag under "BackToPreAct".
        intent.putExtra("URL", Util.getDealRegUrl(mActivity));
        intent.putExtra("Title", R.string.aa_deal_registration);
        intent.putExtra("BackToPreAct", true);
        mActivity.startActivity(intent);
        break;

      case R.string.sales_information:
        intent = new Intent(mActivity, SaleInfoActivity.class);
        mActivity.startActivity(intent);
        break;

      case R.string.news:
        intent = new Intent(mActivity, NewsTypeActivity.class);
        mActivity.startActivity(intent);
        break;

      case R.string.redeem:
        intent = new Intent(mActivity, RedeemActivity.class);
        mActivity.startActivity(intent);
        break;

      case R.string.scan_bar_code:
        intent = new Intent(mActivity, ScanBarcodeActivity.class);
        mActivity.startActivity(intent);
        break;

      case R.string.upload_db:
        new UploadDbController(mActivity).createUploadDialog();
        break;
    }
  }

  public void setRedDotNumber(int num) {
    mRedDotNumber = num;
  }

  public int getRedDotNumber() {
    return mRedDotNumber;
  }

  public void setRedDot(boolean bRedDot) {
      bNeedRedDot = bRedDot;
  }

  public boolean needRedDot() {
   return bNeedRedDot;

  }

  /**
   * Returns this class's copy of the title id, the one that filterRoleMenu in AsusTab compares.
   */
  public int getmTitleRes() {
    return mTitleRes;
  }
}
