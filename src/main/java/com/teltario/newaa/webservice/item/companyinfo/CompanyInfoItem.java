/*
 * Gson target for the company record of GET company/{companyNo}; CompanyEditApi sends it back
 * whole with PUT. The common company keys come from CompanyItem; this adds the names of the
 * state/province and city, the category, fax, country id and the company's images.
 */
package com.teltario.newaa.webservice.item.companyinfo;

import com.teltario.newaa.webservice.item.account.CompanyItem;
import com.teltario.newaa.webservice.item.register.ImageItem;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CompanyInfoItem extends CompanyItem {

    @SerializedName("countryId")
    private String mCountryId;

    @SerializedName("stateProvinceName")
    private String mStateProvinceName;

    @SerializedName("cityName")
    private String mCityName;

    @SerializedName("category")
    private String mCategory;

    @SerializedName("fax")
    private String mFax;

    @SerializedName("imageList")
    private List<ImageItem> mImageList;

    public String getCountryId() {
        return mCountryId;
    }

    public String getStateProvinceName() {
        return mStateProvinceName;
    }

    public String getCityName() {
        return mCityName;
    }

    public String getCategory() {
        return mCategory;
    }

    public String getFax() {
        return mFax;
    }

    public List<ImageItem> getImageList() {
        return mImageList;
    }

    public void setImageList(List<ImageItem> imageList) {
        mImageList = imageList;
    }
}
