/*
 * Queries the repair service's rmaList endpoint for RMA records by product serial number or RMA
 * number. It posts a txHeader and txBody JSON envelope through ApiUtils. Unlike the customer list
 * query, it reads a single rmaItemList group, does not tag items, and replaces its list instead of
 * appending to it. start throws when run returns false, and item parse errors surface as a
 * RuntimeException.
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Deprecated(since="2.2.11_released")
@SuppressWarnings("unused")
public class RMAQueryApi extends JsonFormatApi {
	private static final String LOG_TAG = "RMAQueryApi";

	private String mTokenId;
	private String mSN;
	private String mRMANo;
	
	private static final String apiUrl = Util.hostUrl("repair.service.example") + "ls-wtx/rest/rmaList/v1/queryBySys";
	
	private ArrayList<RMAItem> mRMAListAll;

	/*
	Constructor:
	 */
	public RMAQueryApi(String tokenId) {
		mTokenId = tokenId;
		mSN = "";
		mRMANo = "";

		// The constructor's empty list is what getData returns when the response has no
		// rmaItemList.
		mRMAListAll = new ArrayList<RMAItem>();
	}
	
	/*
	Input setter 
	 */	
	public RMAQueryApi setSN(String SN) {
		mSN = SN;
		return this;
	}
	
	public RMAQueryApi setRMANo(String RMANo) {
		mRMANo = RMANo;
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
		JSONObject jsobMain			= new JSONObject();
		JSONObject jsobTxHeader 	= new JSONObject();
		JSONObject jsobTxBody 		= new JSONObject();
		
		try {
			jsobTxHeader.put("clientId", "YOUR_CLIENT_ID");
			jsobTxHeader.put("funcId", "WS-RmaListQuery-00002");
			jsobTxHeader.put("tokenId", mTokenId);
			jsobTxHeader.put("sessionId", mTokenId);
			jsobTxHeader.put("requestTime", Util.getTime());
			
			// The body carries only the two filters. No language, target server or null-valued
			// keys are sent.
			jsobTxBody.put("productSn", mSN);
			jsobTxBody.put("rmaNo", mRMANo);
			
			jsobMain
				.put("txHeader", jsobTxHeader)
				.put("txBody", jsobTxBody);
			
		} catch (JSONException e) {
			// A JSONException is only logged, and the partly built envelope is still sent.
			e.printStackTrace();
		}
		
		return jsobMain.toString();
	}
	
	/*
	Override:
	 */
	@Override 
	public boolean run() throws Exception {
		boolean isOk = false;
		InputStream stream = null;
		JSONObject jsonObjFromInputStream;
		
		stream = ApiUtils.getInputStreamFromUrl(apiUrl, getRequestHeaderParams(), getBodyData());

		jsonObjFromInputStream = getJSONObjFromInputStream(stream);
		// getJSONObject throws JSONException if txBody is absent, so run ends with that exception
		// instead of returning false.
		JSONObject jsonObjReturn = jsonObjFromInputStream.getJSONObject("txBody");
		Log.d(LOG_TAG, jsonObjReturn.toString());
		
		if(jsonObjReturn != null) {
            // "rmaItemList" doesn't exist, it says you don't have rma made from here(self-service) 
            if(!jsonObjReturn.has("rmaItemList")) {    			
    			isOk = true;    			
            } else {
            	JSONObject rmaItemListJson = jsonObjReturn.getJSONObject("rmaItemList");
            	
            	if(rmaItemListJson != null) {
            		// Replaces the list wholesale; it becomes null when rmaItem is absent,
            		// so getData can return null.
            		mRMAListAll = createRMAItemListFromJSONObj(rmaItemListJson);
            	}
            	
            	// isOk is set whether or not rmaItemList parsed into any items.
            	isOk = true;
            }            
        }
        return isOk;
	}

	@Override
	public int start() throws Exception {
		if (!run()) {
			throw new Exception();
		}

		return 0;
	}

	/*
	Private methods:
	 */
	private ArrayList<RMAItem> createRMAItemListFromJSONObj(JSONObject jsobObj) {
		ArrayList<RMAItem> rmaList = null;
		
		// Returns null when rmaItem is absent; a failure to parse any entry is raised to the
		// caller. A single rmaItem object is read as a one-entry list.
		if(jsobObj.has("rmaItem")) {
			rmaList = new ArrayList<RMAItem>();
			try {
				JSONArray jsarRmaItem = jsobObj.optJSONArray("rmaItem");
				if(jsarRmaItem == null) {
					jsarRmaItem = new JSONArray().put(jsobObj.getJSONObject("rmaItem"));
				}
				
				for(int i=0; i < jsarRmaItem.length(); i++) {
					JSONObject rmaItemObj = jsarRmaItem.getJSONObject(i);
					String[] rmaItemHash = RMAItem.fetchFieldsFromJSON(rmaItemObj);
					RMAItem item = new RMAItem(rmaItemHash);
					
					rmaList.add(item);
				}				
			} catch (JSONException e) {
				e.printStackTrace();
				// Wrapping the JSONException in a RuntimeException lets it leave a method that
				// declares no checked exceptions. It then passes through run to the caller of
				// start.
				throw new RuntimeException(e);
			}
		}
		
		return rmaList;		
	}

}
