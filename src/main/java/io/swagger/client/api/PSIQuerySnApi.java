package io.swagger.client.api;

import com.android.volley.Request;

import com.teltario.newaa.util.Util;

import io.swagger.client.ApiException;
import io.swagger.client.ApiInvoker;
import io.swagger.client.JsonUtil;
import io.swagger.client.model.PSIQuerySnInput;
import io.swagger.client.model.PSIQuerySnOutput;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeoutException;

/**
 * Lists the account's inventory (PSI) serial numbers on the AA server (POST /psi/sn/query).
 */
public class PSIQuerySnApi {
    String basePath = Util.getAAUrl();
    ApiInvoker apiInvoker = ApiInvoker.getInstance();
    private final Map<String, String> headerParams = new HashMap<String, String>();

    public void addHeader(String key, String value) {
        headerParams.put(key, value);
    }

    public void setBasePath(String basePath) {
        this.basePath = basePath;
    }

    /**
     * Sync call (not on the main thread): the server's answer, or null for an empty reply.
     */
    public PSIQuerySnOutput querySn(PSIQuerySnInput body)
            throws TimeoutException, ExecutionException, InterruptedException, ApiException, UnsupportedEncodingException {
        String localVarResponse = apiInvoker.invokeAPI(basePath, "/psi/sn/query", Request.Method.POST, headerParams, body);
        if (localVarResponse != null && localVarResponse.length() > 0) {
            return JsonUtil.deserialize(localVarResponse, PSIQuerySnOutput.class);
        }
        return null;
    }
}
