/*
 * Fetches the list of product lines from the getProductLine service, which takes no parameters,
 * and parses each ProductLine record into a ProductLineItem. The constructor fills in only the
 * domain, and getGlobal swaps in an empty one. run downloads and parses the result that getData
 * returns.
 */
package com.teltario.newaa.webservice.api.productinfo;

import com.teltario.newaa.util.Util;
import com.teltario.newaa.webservice.ApiUtils;
import com.teltario.newaa.webservice.api.XmlFormatApi;
import com.teltario.newaa.webservice.item.BaseItem;
import com.teltario.newaa.webservice.item.productinfo.ProductLineItem;

import java.util.ArrayList;
import java.util.List;

public class ProductLineApi extends XmlFormatApi {
    private static final String LOG_TAG = ProductLineApi.class.getSimpleName();

    /**
     * No query string is appended, so {domain} is the only placeholder that generateApiUrl
     * replaces.
     */
    private static String apiUrlTemplate =
            Util.hostUrl("www.teltario.com{domain}") + "GetDataService.asmx/getProductLine";
    private String apiUrl;

    ArrayList<ProductLineItem> mProductLineList;

    public ProductLineApi() {
        generateApiUrl(ApiUtils.getDomainName());
    }

    public ProductLineApi getGlobal() {
        generateApiUrl("");
        return this;
    }

    private void generateApiUrl(String domainName) {
        apiUrl = apiUrlTemplate.replace("{domain}", domainName);
    }

    public Object getData() {
        return (Object) mProductLineList;
    }

    public boolean run() throws Exception {
        setObjectXmlTags("content", "ProductLine", ProductLineItem.fieldTags);
        final List<BaseItem> items = parseItemList(ApiUtils.getInputStreamFromUrl(apiUrl));
        // The list is rebuilt on each run. If the fetch or parse throws first, the earlier list
        // stays and getData still returns it.
        mProductLineList = new ArrayList<ProductLineItem>();
        for (int i=0; i<items.size(); i++) {
            String id = items.get(i).getField(0);

            mProductLineList.add(new ProductLineItem(items.get(i).getFields()));
        }
        return true;
    }

    public int start() throws Exception {
        if (run()) return 0;
        else return -1;
    }
}
