/*
 * Queries the repair service for a customer's RMA records by product serial number or RMA number.
 * It posts a JSON envelope with txHeader and txBody parts through ApiUtils. Setters return this so
 * the query can be configured in a chain before start. Unset filters are sent as empty strings.
 * run gathers items from three response groups (apply, repair and closed) into one list and tags
 * each item with its group. start returns 0 or -1 instead of throwing. Since run only appends,
 * calling it twice on one instance adds the items twice.
 */
package com.teltario.newaa.webservice.api.repair;

import android.util.Log;

import com.teltario.newaa.repair.RMAItem;
import com.teltario.newaa.util.Util;
import com.teltario.newaa.webservice.ApiUtils;
import com.teltario.newaa.webservice.api.JsonFormatApi;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("unused")
public class RMAListQueryApi extends JsonFormatApi {
    private static final String LOG_TAG = "RMAListQueryApi";

    private String mTokenId;
    private String mSN;
    private String mRMANo;

    /**
     * The URL is static, so it is built once when the class loads, from Util.hostUrl plus a fixed
     * path.
     */
    private static final String apiUrl = Util.hostUrl("repair.service.example") + "ls-wtx/rest/rmaListForCustomer/v1/queryBySys";

    private ArrayList<RMAItem> mRMAListAll;

    /*
    Constructor:
     */
    public RMAListQueryApi(String tokenId) {
        mTokenId = tokenId;
        mSN = "";
        mRMANo = "";

        // The list is created once and is never replaced, so getData never returns null.
        mRMAListAll = new ArrayList<>();
    }

    /*
    Input setter
     */
    public RMAListQueryApi setSN(String SN) {
        mSN = SN;
        return this;
    }

    public RMAListQueryApi setRMANo(String rmaNo) {
        mRMANo = rmaNo;
        return this;
    }

    /*
    Output getter:
     */
    @Override
    public Object getData() {
        return mRMAListAll;
    }

    /*
    Private methods:
     */
    private String getBodyData() {
        JSONObject data = new JSONObject();
        JSONObject txHeader = new JSONObject();
        JSONObject txBody = new JSONObject();

        try {
            txHeader.put("clientId", "YOUR_CLIENT_ID");
            txHeader.put("funcId", "WS-RmaListQuery-00002");
            txHeader.put("tokenId", mTokenId);
            // The same token value is sent as both tokenId and sessionId.
            txHeader.put("sessionId", mTokenId);
            txHeader.put("requestTime", Util.getTime());

            txBody.put("targetServer", "AAS");
            // The default locale is reformatted with a hyphen, for example en_US becomes en-US.
            txBody.put("langCode", Locale.getDefault().toString().replace("_", "-"));
            // In org.json, putting a null value removes the key, so customerType and rmaCenter do
            // not appear in the sent body.
            txBody.put("customerType", null);
            txBody.put("productSn", mSN);
            txBody.put("rmaNo", mRMANo);
            txBody.put("rmaCenter", null);

            data.put("txHeader", txHeader)
                    .put("txBody", txBody);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return data.toString();
    }

    /*
    Override:
     */
    @Override
    public boolean run() throws Exception {
        boolean isOk = false;
        // A null stream skips all parsing and makes run return false.
        InputStream stream = ApiUtils.getInputStreamFromUrl(apiUrl, getRequestHeaderParams(), getBodyData());

        if (stream != null) {
            JSONObject jsonObjFromInputStream = getJSONObjFromInputStream(stream);
            // getJSONObject throws JSONException when txBody is missing, and that exception leaves
            // run.
            JSONObject jsonObjReturn = jsonObjFromInputStream.getJSONObject("txBody");
            Log.d(LOG_TAG, jsonObjReturn.toString());

            if (jsonObjReturn != null) {
                // "applyItemList" doesn't exist, it says you don't have rma made from here(self-service)
                if (!jsonObjReturn.has("applyItemList")) {
                    isOk = true;
                } else {
                    // Once applyItemList is present, repairItemList and closedItemList are read
                    // with getJSONObject as well. If either one is missing, run throws, and any
                    // apply items already added stay in the list.
                    JSONObject jsobApplyItemList = jsonObjReturn.getJSONObject("applyItemList");

                    if (jsobApplyItemList != null) {
                        ArrayList<RMAItem> rmaListApply = createRMAItemListFromJSONObj(jsobApplyItemList, "apply");
                        if (rmaListApply != null) {
                            mRMAListAll.addAll(rmaListApply);
                        }
                    }

                    JSONObject jsobRepairItemList = jsonObjReturn.getJSONObject("repairItemList");

                    if (jsobRepairItemList != null) {
                        ArrayList<RMAItem> rmaListRepair = createRMAItemListFromJSONObj(jsobRepairItemList, "repair");
                        if (rmaListRepair != null) {
                            mRMAListAll.addAll(rmaListRepair);
                        }
                    }

                    JSONObject jsobClosedItemList = jsonObjReturn.getJSONObject("closedItemList");

                    if (jsobClosedItemList != null) {
                        ArrayList<RMAItem> rmaListClosed = createRMAItemListFromJSONObj(jsobClosedItemList, "closed");
                        if (rmaListClosed != null) {
                            mRMAListAll.addAll(rmaListClosed);
                        }
                    }
                    // Success here does not depend on how many items were found. A group whose
                    // parse returned null simply adds nothing.
                    isOk = true;
                }
            }
        }

        return isOk;
    }

    @Override
    public int start() throws Exception {
        // -1 signals that the stream was null. Parse errors still come out as exceptions.
        return run() ? 0 : -1;
    }

    /*
    Private methods:
     */
    private ArrayList<RMAItem> createRMAItemListFromJSONObj(JSONObject jsobObj, String mapping) {
        ArrayList<RMAItem> rmaList = null;

        // Without an rmaItem key this returns null rather than an empty list. A single rmaItem
        // object is read as a one-entry list.
        if (jsobObj.has("rmaItem")) {
            rmaList = new ArrayList<>();
            try {
                // optJSONArray returns null when rmaItem holds a single object instead of an
                // array, so the next lines wrap that object. For example, one object gives a
                // one-entry list and an array of three gives three items.
                JSONArray jsarRmaItem = jsobObj.optJSONArray("rmaItem");
                if (jsarRmaItem == null) {
                    jsarRmaItem = new JSONArray().put(jsobObj.getJSONObject("rmaItem"));
                }

                for (int i = 0; i < jsarRmaItem.length(); i++) {
                    JSONObject jsobRmaItem = jsarRmaItem.getJSONObject(i);
                    String[] tabRmaItem = RMAItem.fetchFieldsFromJSON(jsobRmaItem);
                    RMAItem item = new RMAItem(tabRmaItem);
                    // REPAIR_TAG carries the group name passed in by run: apply, repair or closed.
                    item.REPAIR_TAG = mapping;
                    rmaList.add(item);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // Any parse failure throws away the entries already built for this group. run then
                // skips the group rather than failing.
                return null;
            }
        }

        return rmaList;
    }

}
