/*
 * Fetches the advanced-search filter entries for one level-2 id from getAdvancedSearchFilters and
 * parses each ProductLevel3 record into a ProductLevel3Item. Construction builds apiUrl for the
 * current domain. getGlobal rebuilds it without a domain and returns this, so it can be chained
 * before run. getData yields null until run has stored the list.
 */
package com.teltario.newaa.webservice.api.productinfo;

import com.teltario.newaa.util.Util;
import com.teltario.newaa.webservice.ApiUtils;
import com.teltario.newaa.webservice.api.XmlFormatApi;
import com.teltario.newaa.webservice.item.BaseItem;
import com.teltario.newaa.webservice.item.productinfo.ProductLevel3Item;

import java.util.ArrayList;
import java.util.List;

public class ProductByLevel2IDApi extends XmlFormatApi {
    private static final String LOG_TAG = ProductByLevel2IDApi.class.getSimpleName();

    private static String apiUrlTemplate =
            Util.hostUrl("www.teltario.com{domain}") + "GetDataService.asmx/getAdvancedSearchFilters" +
            "?ProductLevel2Id={level2}";
    private String apiUrl;

    ArrayList<ProductLevel3Item> mProductLevel3List;

    private String mLevel2Id;

    /**
     * With a null id, replace throws NullPointerException while the URL is built.
     */
    public ProductByLevel2IDApi(String level2_id) {
        mLevel2Id = level2_id;
        generateApiUrl(ApiUtils.getDomainName());
    }

    public ProductByLevel2IDApi getGlobal() {
        generateApiUrl("");
        return this;
    }

    private void generateApiUrl(String domainName) {
        apiUrl = apiUrlTemplate.replace("{domain}", domainName)
                .replace("{level2}", mLevel2Id);
    }

    public Object getData() {
        return (Object) mProductLevel3List;
    }

    public boolean run() throws Exception {
        setObjectXmlTags("content", "ProductLevel3", ProductLevel3Item.fieldTags);
        final List<BaseItem> items = parseItemList(ApiUtils.getInputStreamFromUrl(apiUrl));
        // A new list is made on each run, so running again replaces the results instead of
        // appending to them. An empty response gives an empty list.
        mProductLevel3List = new ArrayList<ProductLevel3Item>();
        for (int i=0; i<items.size(); i++) {
            mProductLevel3List.add(new ProductLevel3Item(items.get(i).getFields()));
        }
        return true;
    }

    public int start() throws Exception {
        if (run()) return 0;
        else return -1;
    }
}
