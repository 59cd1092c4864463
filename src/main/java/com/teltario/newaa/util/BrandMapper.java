/*
 * Maps brand codes to brand-icon drawable resource ids, falling back to the auto icon for any code
 * not listed.
 */
package com.teltario.newaa.util;

import com.teltario.newaa.R;

public class BrandMapper {
    /**
     * Switching on a String throws NullPointerException for a null brandId; AUTO and every
     * unlisted code share the default branch.
     */
    public static int getBrandDrawable(String brandId){
        int resId;
        switch (brandId) {
            case "ASUS":
                resId = R.drawable.ic_brand_asus;
                break;
            case "ADT":
                resId = R.drawable.ic_brand_adata;
                break;
            case "MS":
                resId = R.drawable.ic_brand_microsoft;
                break;
            case "AMD":
                resId = R.drawable.ic_brand_amd;
                break;
            case "AUTO":
            default:
                resId = R.drawable.ic_brand_auto;
                break;

        }
        return resId;
    }

    /**
     * Gives the same code-to-icon result as getBrandDrawable in two steps: the code becomes a
     * number from 1 to 4, or stays 0 when unmatched, and 0 keeps the initial auto icon. A null
     * brandName also throws NullPointerException here.
     */
    public static int getSalesInfoBrandDrawable(String brandName) {
        int resId = R.drawable.ic_brand_auto;
        int brandType = 0;
        switch (brandName) {
            case "ASUS":
                brandType = 1;
                break;
            case "MS":
                brandType = 2;
                break;
            case "ADT":
                brandType = 3;
                break;
            case "AMD":
                brandType = 4;
                break;
        }
        switch (brandType){
            case 1: resId = R.drawable.ic_brand_asus; break;
            case 2: resId = R.drawable.ic_brand_microsoft; break;
            case 3: resId = R.drawable.ic_brand_adata; break;
            case 4: resId = R.drawable.ic_brand_amd; break;
        }
        return resId;
    }
}
