/*
 * Fetches the hot products for one level-2 id from the getHotProduct service and parses each
 * returned record into a HotProductItem. The constructor fills the URL template for the current
 * domain, and getGlobal can refill it with an empty domain. run then downloads, parses and stores
 * the list that getData hands back.
 */
package com.teltario.newaa.webservice.api.productinfo;

import com.teltario.newaa.util.Util;
import com.teltario.newaa.webservice.ApiUtils;
import com.teltario.newaa.webservice.api.XmlFormatApi;
import com.teltario.newaa.webservice.item.BaseItem;
import com.teltario.newaa.webservice.item.productinfo.HotProductItem;

import java.util.ArrayList;
import java.util.List;

public class HotProductByLevel2IDApi extends XmlFormatApi {
    private static final String LOG_TAG = ProductByLevel2IDApi.class.getSimpleName();

    /**
     * {level2} takes the constructor's id without encoding. {domain} comes from
     * ApiUtils.getDomainName, or is empty after getGlobal.
     */
    private static String apiUrlTemplate =
            Util.hostUrl("www.teltario.com{domain}") + "GetDataService.asmx/getHotProduct" +
            "?ProductLevel2Id={level2}";
    private String apiUrl;

    ArrayList<HotProductItem> mHotProductList;

    private String mLevel2Id;

    public HotProductByLevel2IDApi(String level2_id) {
        mLevel2Id = level2_id;
        generateApiUrl(ApiUtils.getDomainName());
    }

    public HotProductByLevel2IDApi getGlobal() {
        generateApiUrl("");
        return this;
    }

    private void generateApiUrl(String domainName) {
        apiUrl = apiUrlTemplate.replace("{domain}", domainName)
                .replace("{level2}", mLevel2Id);
    }

    public Object getData() {
        return (Object) mHotProductList;
    }

    public boolean run() throws Exception {
        // This is called before parseItemList so that the parse uses this class's tag names.
        setObjectXmlTags("content", "HotProduct", HotProductItem.fieldTags);
        final List<BaseItem> items = parseItemList(ApiUtils.getInputStreamFromUrl(apiUrl));
        mHotProductList = new ArrayList<HotProductItem>();
        for (int i=0; i<items.size(); i++) {
            mHotProductList.add(new HotProductItem(items.get(i).getFields()));
        }
        return true;
    }

    /**
     * This returns -1 only if run returns false, which it never does. Failures come out as
     * exceptions.
     */
    public int start() throws Exception {
        if (run()) return 0;
        else return -1;
    }
}
