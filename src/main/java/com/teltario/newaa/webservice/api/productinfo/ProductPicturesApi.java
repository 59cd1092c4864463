/*
 * Fetches the image URLs of one product from getProductInformation with type=0 and keeps them as a
 * list of strings. The constructor builds the URL for the current domain, and getGlobal rebuilds
 * it without a domain. run stores whatever parseStringArray returns, and getData hands that back.
 */
package com.teltario.newaa.webservice.api.productinfo;

import com.teltario.newaa.util.Util;
import com.teltario.newaa.webservice.ApiUtils;
import com.teltario.newaa.webservice.api.XmlFormatApi;

import java.util.ArrayList;

public class ProductPicturesApi extends XmlFormatApi {
    private static final String LOG_TAG = ProductPicturesApi.class.getSimpleName();

    private static String apiUrlTemplate =
            Util.hostUrl("www.teltario.com{domain}") + "GetDataService.asmx/getProductInformation" +
            "?type=0&ProductHashedId={hashed_id}";
    private String apiUrl;

    private String mHashedId;

    private ArrayList<String> mPictureUrlsArray;

    public ProductPicturesApi(String hashed_id) {
        mHashedId = hashed_id;
        generateApiUrl(ApiUtils.getDomainName());
    }

    public ProductPicturesApi getGlobal() {
        generateApiUrl("");
        return this;
    }

    private void generateApiUrl(String domainName) {
        apiUrl = apiUrlTemplate.replace("{domain}", domainName)
                .replace("{hashed_id}", mHashedId);
    }

    public Object getData() {
        return (Object) mPictureUrlsArray;
    }

    public boolean run() throws Exception {
        // No item class or setObjectXmlTags is used here: the two tag names go straight to
        // parseStringArray. Its result replaces the list from any earlier run.
        mPictureUrlsArray = parseStringArray(ApiUtils.getInputStreamFromUrl(apiUrl),
                "ProductImage", "Image");
        return true;
    }

    public int start() throws Exception {
        if (run()) return 0;
        else return -1;
    }
}
