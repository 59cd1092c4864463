/*
 * Runs a keyword product search against two services: one returns the total hit count, and the
 * other returns results page by page. run gets the count, and if the count service yields nothing
 * it uses the TotalCount of page 1 instead. From the count it works out how many pages to fetch,
 * joins their records and turns each into a ProductItem. Unlike the sibling classes, this one
 * URL-encodes the keyword before it enters either URL. It also logs and skips some parse and
 * timeout failures instead of throwing them. getGlobal rebuilds both URLs and must come before
 * run.
 */
package com.teltario.newaa.webservice.api.productinfo;

import android.util.Log;

import com.teltario.newaa.util.Util;
import com.teltario.newaa.webservice.ApiUtils;
import com.teltario.newaa.webservice.api.XmlFormatApi;
import com.teltario.newaa.webservice.item.BaseItem;
import com.teltario.newaa.webservice.item.productinfo.ProductItem;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

public class SearchProductApi extends XmlFormatApi {
    private static final String LOG_TAG = SearchProductApi.class.getSimpleName();

    private static String countapiUrlTemplate =
            Util.hostUrl("www.teltario.com{domain}") + "GetDataService.asmx/getSearchResultCount" +
                    "?type=1&keyword={keyword}";
    private String countapiUrl;

    /**
     * The template ends in index=, so run appends the page number, starting at 1.
     */
    private static String apiUrlTemplate =
            Util.hostUrl("www.teltario.com{domain}") + "GetDataService.asmx/getSearchResult" +
            "?type=1&keyword={keyword}&index=";
    private String apiUrl;

    ArrayList<ProductItem> mProductList;

    private String mKeyword;

    public SearchProductApi(String keyword) {
        try {
            // Every Java platform must support UTF-8, so the catch branch, which keeps the raw
            // keyword, is not expected to run.
            mKeyword = URLEncoder.encode(keyword, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            mKeyword = keyword;
        }
        generateApiUrl(ApiUtils.getDomainName());
    }

    public SearchProductApi getGlobal() {
        generateApiUrl("");
        return this;
    }

    private void generateApiUrl(String domainName) {
        apiUrl = apiUrlTemplate.replace("{domain}", domainName)
                .replace("{keyword}", mKeyword);
        countapiUrl = countapiUrlTemplate.replace("{domain}", domainName)
                .replace("{keyword}", mKeyword);
    }

    public Object getData() {
        return (Object) mProductList;
    }

    public boolean run() throws IOException {
        String count_str = null;
        try {
            count_str = parseSingleParam(ApiUtils.getInputStreamFromUrl(countapiUrl), "SearchCount");
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        }
        // If the count is still null or empty after both attempts, run returns true without
        // setting mProductList, so getData may still return null.
        if (count_str == null || count_str.length() == 0) {
            // fall back to the TotalCount of the first result page
            try {
                count_str = parseSingleParam(ApiUtils.getInputStreamFromUrl(apiUrl + "1"), "TotalCount");
            } catch (XmlPullParserException e) {
                e.printStackTrace();
            }
        }
        if (count_str != null && count_str.length() > 0) {
            Log.d(LOG_TAG, count_str + " search results.");

            List<BaseItem> items = null;
            List<BaseItem> total_items = new ArrayList<BaseItem>();

            setObjectXmlTags("content", "Product", ProductItem.fieldTags[1]);
            try {
                items = parseItemList(ApiUtils.getInputStreamFromUrl(apiUrl + "1"));
            } catch (XmlPullParserException e) {
                e.printStackTrace();
            }
            if (items != null)
                total_items.addAll(items);

            // A non-numeric count makes parseInt throw NumberFormatException out of run. Pages
            // hold 5 results. A count of 12 gives 11/5+1 = 3 pages, and a count of 10 gives 2. A
            // count of 0 gives 1, because integer division truncates -1/5 to 0.
            int count = Integer.parseInt(count_str);
            // pages of 5 results each
            int request_times = (count - 1) / 5 + 1;
            // Page 1 was already parsed above, so the loop starts at 2. A timeout or parse error
            // on a page drops only that page's records.
            for (int i=2; i<=request_times; i++) {
                try {
                    items = parseItemList(ApiUtils.getInputStreamFromUrl(apiUrl + Integer.toString(i)));
                    total_items.addAll(items);
                } catch (SocketTimeoutException ste) {
                    ste.printStackTrace();
                } catch (XmlPullParserException e) {
                    e.printStackTrace();
                }
            }
            mProductList = new ArrayList<ProductItem>();
            for (int i = 0; i < total_items.size(); i++) {
                mProductList.add(new ProductItem(total_items.get(i).getFields()));
            }
        }
        return true;
    }

    public int start() throws Exception {
        if (run()) return 0;
        else return -1;
    }
}
