/*
 * Fetches the specification entries for one product from getProductSpec and parses each spec_item
 * record into a ProductSpecItem. The constructor targets the current domain, and getGlobal
 * retargets an empty one. run downloads, parses and stores the list that getData returns.
 */
package com.teltario.newaa.webservice.api.productinfo;

import com.teltario.newaa.util.Util;
import com.teltario.newaa.webservice.ApiUtils;
import com.teltario.newaa.webservice.api.XmlFormatApi;
import com.teltario.newaa.webservice.item.BaseItem;
import com.teltario.newaa.webservice.item.productinfo.ProductSpecItem;

import java.util.ArrayList;
import java.util.List;

public class ProductSpecApi extends XmlFormatApi {
    private static final String LOG_TAG = ProductSpecApi.class.getSimpleName();

    private static String apiUrlTemplate =
            Util.hostUrl("www.teltario.com{domain}") + "GetDataService.asmx/getProductSpec" +
                    "?ProductHashedId={hashed_id}";
    private String apiUrl;

    private String mHashedId;

    private ArrayList<ProductSpecItem> mSpecList;

    /**
     * hashed_id goes into the query without encoding, so it must already be safe to use in a URL.
     * A null value makes the URL build throw NullPointerException.
     */
    public ProductSpecApi(String hashed_id) {
        mHashedId = hashed_id;
        generateApiUrl(ApiUtils.getDomainName());
    }

    public ProductSpecApi getGlobal() {
        generateApiUrl("");
        return this;
    }

    private void generateApiUrl(String domainName) {
        apiUrl = apiUrlTemplate.replace("{domain}", domainName)
                .replace("{hashed_id}", mHashedId);
    }

    public Object getData() {
        return (Object) mSpecList;
    }

    public boolean run() throws Exception {
        setObjectXmlTags("content", "spec_item", ProductSpecItem.fieldTags);
        final List<BaseItem> items = parseItemList(ApiUtils.getInputStreamFromUrl(apiUrl));
        // An empty response yields an empty list, so a null from getData means no run has
        // completed.
        mSpecList = new ArrayList<ProductSpecItem>();
        for (int i=0; i<items.size(); i++) {
            mSpecList.add(new ProductSpecItem(items.get(i).getFields()));
        }
        return true;
    }

    public int start() throws Exception {
        if (run()) return 0;
        else return -1;
    }
}
