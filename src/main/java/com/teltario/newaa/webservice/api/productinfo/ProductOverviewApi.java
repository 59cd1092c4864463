/*
 * Fetches one product's overview text from getProductOverview, choosing among several content
 * elements by a flag in the same response. run reads the flag first, then requests the URL again
 * for each content element it needs, and stores the chosen text in mContent for getData. As in the
 * sibling classes, getGlobal rebuilds the URL with an empty domain and must come before run.
 */
package com.teltario.newaa.webservice.api.productinfo;

import com.teltario.newaa.util.Util;
import com.teltario.newaa.webservice.ApiUtils;
import com.teltario.newaa.webservice.api.XmlFormatApi;
import com.teltario.newaa.webservice.item.productinfo.ProductLineItem;

public class ProductOverviewApi extends XmlFormatApi {
    private static final String LOG_TAG = ProductOverviewApi.class.getSimpleName();

    private static String apiUrlTemplate =
    Util.hostUrl("www.teltario.com{domain}") + "GetDataService.asmx/getProductOverview" +
            "?type=1&ProductHashedId={hashed_id}";
    private String apiUrl;

    private String mHashedId;

    private String mContent;

    public ProductOverviewApi(String hashed_id) {
        mHashedId = hashed_id;
        generateApiUrl(ApiUtils.getDomainName());
    }

    public ProductOverviewApi getGlobal() {
        generateApiUrl("");
        return this;
    }

    private void generateApiUrl(String domainName) {
        apiUrl = apiUrlTemplate.replace("{domain}", domainName)
                .replace("{hashed_id}", mHashedId);
    }

    public Object getData() {
        return (Object) mContent;
    }

    public boolean run() throws Exception {
        setObjectXmlTags("content", "ProductLine", ProductLineItem.fieldTags);
        // Each parseSingleParam call opens a new stream, so one run sends two or three requests to
        // the same URL. If this returns null, equals throws NullPointerException.
        String overview_switch = parseSingleParam(ApiUtils.getInputStreamFromUrl(apiUrl), "ProductOverviewFlag");
        if (overview_switch.equals("0")) // common overview
            mContent = parseSingleParam(ApiUtils.getInputStreamFromUrl(apiUrl), "ProductOverviewContent");
        else { // business overview
            mContent = parseSingleParam(ApiUtils.getInputStreamFromUrl(apiUrl), "BusinessProductOverviewContent");
            // Business content of 29 characters is replaced by the special overview, while content
            // of 30 characters is kept.
            if (mContent == null || mContent.length() < 30) // missing or too short, use special overview
                mContent = parseSingleParam(ApiUtils.getInputStreamFromUrl(apiUrl), "SpecialProductOverviewContent");
        }
        return true;
    }

    public int start() throws Exception {
        if (run()) return 0;
        else return -1;
    }
}
