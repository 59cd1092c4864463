/*
 * Fetches the dealers for one product near a latitude/longitude pair from the getDealer service
 * and turns each parsed record into a DealerItem. The constructor builds apiUrl for the current
 * domain, getGlobal rebuilds it with an empty domain, and run reads whichever apiUrl is current,
 * so getGlobal must come before run. getData returns the list that run stored.
 */
package com.teltario.newaa.webservice.api.productinfo;

import com.teltario.newaa.util.Util;
import com.teltario.newaa.webservice.ApiUtils;
import com.teltario.newaa.webservice.api.XmlFormatApi;
import com.teltario.newaa.webservice.item.BaseItem;
import com.teltario.newaa.webservice.item.productinfo.DealerItem;

import java.util.ArrayList;
import java.util.List;

public class DealerApi extends XmlFormatApi {
    private static final String LOG_TAG = DealerApi.class.getSimpleName();

    /**
     * generateApiUrl fills these placeholders with the constructor arguments as they are, without
     * encoding. A null argument makes replace throw NullPointerException.
     */
    private static String apiUrlTemplate =
            Util.hostUrl("www.teltario.com{domain}") + "GetDataService.asmx/getDealer" +
                    "?ProductHashedId={hashed_id}&Latitude={lat}&Longitude={lon}";

    private String apiUrl;

    String mHashedId;
    String mLat;
    String mLon;

    ArrayList<DealerItem> mDealerList;

    public DealerApi(String hashed_id, String lat, String lon) {
        mHashedId = hashed_id;
        mLat = lat;
        mLon = lon;

        generateApiUrl(ApiUtils.getDomainName());
    }

    public DealerApi getGlobal() {
        generateApiUrl("");
        return this;
    }

    private void generateApiUrl(String domainName) {
        apiUrl = apiUrlTemplate.replace("{domain}", domainName)
                .replace("{hashed_id}", mHashedId)
                .replace("{lat}", mLat)
                .replace("{lon}", mLon);
    }

    public Object getData() {
        return (Object) mDealerList;
    }

    public boolean run() throws Exception {
        setObjectXmlTags("content", "Dealer", DealerItem.fieldTags);
        final List<BaseItem> items = parseItemList(ApiUtils.getInputStreamFromUrl(apiUrl));
        // This is set only after parsing succeeds, so getData returns null until run finishes.
        mDealerList = new ArrayList<DealerItem>();
        for (int i=0; i<items.size(); i++) {
            mDealerList.add(new DealerItem(items.get(i).getFields()));
        }
        return true;
    }

    /**
     * run returns true whenever it finishes, so errors arrive as exceptions and never as -1.
     */
    public int start() throws Exception {
        if (run()) return 0;
        else return -1;
    }
}
