/*
 * Fetches the advanced-search results at index 0 for a level-3 id within a level-2 id and parses
 * each Product record into a ProductItem. The URL is built at construction for the current domain,
 * and getGlobal rebuilds it with an empty domain. run then downloads it and stores the list, which
 * getData returns.
 */
package com.teltario.newaa.webservice.api.productinfo;

import com.teltario.newaa.util.Util;
import com.teltario.newaa.webservice.ApiUtils;
import com.teltario.newaa.webservice.api.XmlFormatApi;
import com.teltario.newaa.webservice.item.BaseItem;
import com.teltario.newaa.webservice.item.productinfo.ProductItem;

import java.util.ArrayList;
import java.util.List;

public class ProductByLevel3IDApi extends XmlFormatApi {
    private static final String LOG_TAG = ProductLineApi.class.getSimpleName();

    /**
     * index is fixed at 0, so only that page is requested. {level2} and {level3} are filled with
     * the constructor arguments as they are.
     */
    private static String apiUrlTemplate =
            Util.hostUrl("www.teltario.com{domain}") + "GetDataService.asmx/getFilterAdvancedSearchResultByLevel3" +
                    "?ProductLevel3Id={level3}&index=0&ProductLevel2Id={level2}";
    private String apiUrl;

    ArrayList<ProductItem> mProductList;

    private String mLevel2Id;
    private String mLevel3Id;

    public ProductByLevel3IDApi(String level2_id, String level3_id) {
        mLevel2Id = level2_id;
        mLevel3Id = level3_id;
        generateApiUrl(ApiUtils.getDomainName());
    }

    public ProductByLevel3IDApi getGlobal() {
        generateApiUrl("");
        return this;
    }

    private void generateApiUrl(String domainName) {
        apiUrl = apiUrlTemplate.replace("{domain}", domainName)
                .replace("{level2}", mLevel2Id)
                .replace("{level3}", mLevel3Id);
    }

    public Object getData() {
        return (Object) mProductList;
    }

    public boolean run() throws Exception {
        // This uses the first of ProductItem's tag sets. SearchProductApi parses the same item
        // type with the second.
        setObjectXmlTags("content", "Product", ProductItem.fieldTags[0]);
        final List<BaseItem> items = parseItemList(ApiUtils.getInputStreamFromUrl(apiUrl));
        mProductList = new ArrayList<ProductItem>();
        for (int i=0; i<items.size(); i++) {
            mProductList.add(new ProductItem(items.get(i).getFields()));
        }
        return true;
    }

    public int start() throws Exception {
        if (run()) return 0;
        else return -1;
    }
}
