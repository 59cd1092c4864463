/*
 * Menu entry that maps a title string resource to a screen launch or an action. The two- and
 * three-argument constructors store the title and image resources here, and execute switches on
 * the stored title to start the matching activity from the activity it is given. The red dot flag
 * and count are plain state that callers read and write for badge display. The CREATOR rebuilds an
 * item from two ints, title then image, through the two-argument constructor, so the red dot flag
 * and count come back at their defaults of false and 0.
 */
package com.teltario.newaa.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import com.teltario.newaa.R;
import com.teltario.newaa.SaleInfoActivity;
import com.teltario.newaa.WebViewActivity;
import com.teltario.newaa.mypoint.PointDashboardActivity;
import com.teltario.newaa.myshop.ShopManagementActivity;
import com.teltario.newaa.news.NewsTypeActivity;
import com.teltario.newaa.pba.PBAListActivity;
import com.teltario.newaa.redeem.RedeemActivity;
import com.teltario.newaa.scanbarcode.ScanBarcodeActivity;
import com.teltario.newaa.scanit.ScanItActivity;
import com.teltario.newaa.university.UniversityMainActivity;
import com.teltario.newaa.util.Util;
import com.teltario.newaa.webservice.UploadDbController;

public class MenuFunctionItem extends AbstractFunction {

    /**
     * The key that execute switches on; only the constructors that take resource ids assign it
     * here.
     */
    private int mTitleRes;
    private int mImgRes;
    private boolean bNeedRedDot = false;
    private int mRedDotNumber = 0;

    public MenuFunctionItem(int titleRes, int imgRes) {
        super(titleRes, imgRes);
        mTitleRes = titleRes;
        mImgRes = imgRes;

    }

    public MenuFunctionItem(Parcel in) {
        super(in);
    }

    public MenuFunctionItem(int titleRes, int imgRes, boolean isShare) {
        super(titleRes, imgRes);
        mTitleRes = titleRes;
        mImgRes = imgRes;
        // The third argument sets the badge flag at construction; the count stays 0 until
        // setRedDotNumber is called.
        bNeedRedDot = isShare;
    }

    @Override
    void execute(Activity mActivity) {
        // Case labels are R.string constants, so the title given to the constructor picks the
        // destination; a title with no matching case does nothing.
        switch (mTitleRes) {
            case R.string.my_point:
                mActivity.startActivity(new Intent(mActivity, PointDashboardActivity.class));
                break;
            case R.string.scan_bar_code:
                mActivity.startActivity(new Intent(mActivity, ScanBarcodeActivity.class));
                break;
            case R.string.sales_information:
                mActivity.startActivity(new Intent(mActivity, SaleInfoActivity.class));
                break;
            case R.string.redeem:
                mActivity.startActivity(new Intent(mActivity, RedeemActivity.class));
                break;
            case R.string.university:
                mActivity.startActivity(new Intent(mActivity, UniversityMainActivity.class));
                break;
            case R.string.scan_it_title:
                mActivity.startActivity(new Intent(mActivity, ScanItActivity.class));
                break;
            case R.string.shop_management:
                mActivity.startActivity(new Intent(mActivity, ShopManagementActivity.class));
                break;
            case R.string.news:
                mActivity.startActivity(new Intent(mActivity, NewsTypeActivity.class));
                break;
            case R.string.aa_pba:
                mActivity.startActivity(new Intent(mActivity, PBAListActivity.class));
                break;
            case R.string.aa_deal_registration:
                // Deal registration opens the shared web view with the extras "URL" from
                // Util.getDealRegUrl, "Title" as the string resource id (an int, not the text) and
                // "BackToPreAct" set to true.
                Intent intent = new Intent(mActivity, WebViewActivity.class);
                intent.putExtra("URL", Util.getDealRegUrl(mActivity));
                intent.putExtra("Title", R.string.aa_deal_registration);
                intent.putExtra("BackToPreAct", true);
                mActivity.startActivity(intent);
                break;
            case R.string.upload_db:
                // This case shows a dialog built by UploadDbController instead of starting an
                // activity; with no break, control falls into default, which only breaks, so
                // nothing else runs.
                new UploadDbController(mActivity).createUploadDialog();
            default:
                break;
        }
    }

    public void setRedDotNumber(int number){
        mRedDotNumber = number;
    }

    public int getRedDotNumber(){
        return mRedDotNumber;
    }

    public void setRedDot(boolean isShare) {
        bNeedRedDot = isShare;
    }

    public boolean needRedDot() {
        return bNeedRedDot;
    }

    public int getmTitleRes() {
        return mTitleRes;
    }

    public static final Parcelable.Creator<MenuFunctionItem> CREATOR = new Parcelable.Creator<MenuFunctionItem>() {
        @Override
        public MenuFunctionItem createFromParcel(Parcel in) {

            // The reads must follow the order in which the ints were written: title first, then
            // image.
            int mTitleRes = in.readInt();
            int mImgRes = in.readInt();

            return new MenuFunctionItem(mTitleRes, mImgRes);
        }

        @Override
        public MenuFunctionItem[] newArray(int size) {
            return new MenuFunctionItem[size];
        }
    };
}
