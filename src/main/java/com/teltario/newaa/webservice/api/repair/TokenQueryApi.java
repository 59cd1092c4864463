/*
 * Obtains a client token ID from the repair service. It posts a txHeader and txBody envelope that
 * holds fixed account fields and a reset flag. run reads tokenId from the response's txBody and
 * stores it. getData returns that string, which stays null until a run succeeds. start throws when
 * run returns false.
 */
package com.teltario.newaa.webservice.api.repair;

import com.teltario.newaa.util.Util;
import com.teltario.newaa.webservice.ApiUtils;
import com.teltario.newaa.webservice.api.JsonFormatApi;

import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("unused")
public class TokenQueryApi extends JsonFormatApi {
	
	private static final String apiUrl = Util.hostUrl("repair.service.example") + "ls-wtx/rest/clientTokenId/v1/query";

	private String mTokenId;

	/*
	Constructor:
	 */
	public TokenQueryApi() {

	}
	
	/*
	Output getter: 
	 */
	@Override
	public Object getData() {
		return mTokenId;
	}
	
	/*
	Private methods:
	 */		
	
	private String getRequestBody() {
		JSONObject jsobMain			= new JSONObject();
		JSONObject jsobTxHeader 	= new JSONObject();
		JSONObject jsobTxBody 		= new JSONObject();

		try {
			jsobTxHeader.put("clientId", "YOUR_CLIENT_ID");
			// This header has no tokenId or sessionId, because the token is what this request
			// returns.
			jsobTxHeader.put("requestTime", Util.getTime());
			
			jsobTxBody.put("acc", "YOUR_ACCOUNT");
			jsobTxBody.put("pwd", "YOUR_PASSWORD");
			jsobTxBody.put("resetFlag", "Y");
			
			jsobMain
				.put("txHeader", jsobTxHeader)
				.put("txBody", jsobTxBody);
			
		} catch (JSONException e) {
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
		InputStream stream;
		JSONObject jsonObjFromInputStream;

		String requestBody = getRequestBody();
		stream = ApiUtils.getInputStreamFromUrl(apiUrl, getRequestHeaderParams(), requestBody);

		jsonObjFromInputStream = getJSONObjFromInputStream(stream);

		// A null parsed object makes run return false. If the object exists but lacks txBody or
		// tokenId, getJSONObject or getString throws instead.
		if(jsonObjFromInputStream != null) {
			mTokenId = jsonObjFromInputStream.getJSONObject("txBody").getString("tokenId");
			isOk = true;
        }
        return isOk;
	}

	@Override
	public int start() throws Exception {
		// The exception thrown here carries no message, so callers can tell only that the token
		// was not obtained.
		if (!run()) {
			throw new Exception();
		}

		return 0;
	}

}
