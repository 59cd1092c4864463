/*
 * Sends a PSICheckSnInput as the POST body to /psi/sn/check under basePath through the shared
 * ApiInvoker, and parses the reply text into a PSICheckSnOutput with JsonUtil. The blocking
 * overload returns the result or throws. The listener overload passes the same result to
 * responseListener and wraps each failure in a VolleyError for errorListener. basePath and
 * headerParams are read at call time, so addHeader and setBasePath change only the calls made
 * after them.
 */
package io.swagger.client.api;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import com.teltario.newaa.util.Util;

import io.swagger.client.ApiException;
import io.swagger.client.ApiInvoker;
import io.swagger.client.JsonUtil;
import io.swagger.client.model.PSICheckSnInput;
import io.swagger.client.model.PSICheckSnOutput;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeoutException;

/**
 * Checks inventory (PSI) serial numbers with the AA server (POST /psi/sn/check).
 */
public class PSICheckSnApi {
    String basePath = Util.getAAUrl();
    ApiInvoker apiInvoker = ApiInvoker.getInstance();
    /**
     * Shared by every call on this instance and never cleared; adding a key a second time
     * overwrites the earlier value.
     */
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
    public PSICheckSnOutput checkSn(PSICheckSnInput body)
            throws TimeoutException, ExecutionException, InterruptedException, ApiException, UnsupportedEncodingException {
        String localVarResponse = apiInvoker.invokeAPI(basePath, "/psi/sn/check", Request.Method.POST, headerParams, body);
        // Null or empty reply text skips parsing and returns null, so the caller handles a null
        // result as well as a non-zero state.
        if (localVarResponse != null && localVarResponse.length() > 0) {
            return JsonUtil.deserialize(localVarResponse, PSICheckSnOutput.class);
        }
        return null;
    }

    /**
     * Async call: the answer (null for an empty reply) or the failure arrives on the main thread.
     */
    public void checkSn(PSICheckSnInput body, final Response.Listener<PSICheckSnOutput> responseListener,
                final Response.ErrorListener errorListener) {
        try {
            apiInvoker.invokeAPI(basePath, "/psi/sn/check", Request.Method.POST, headerParams, body,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String localVarResponse) {
                            try {
                                responseListener.onResponse(localVarResponse == null || localVarResponse.length() == 0
                                        ? null : JsonUtil.deserialize(localVarResponse, PSICheckSnOutput.class));
                            } catch (ApiException ex) {
                                // Reply text that Gson cannot read as PSICheckSnOutput goes to
                                // errorListener, and responseListener is skipped.
                                errorListener.onErrorResponse(new VolleyError(ex));
                            }
                        }
                    }, errorListener);
        } catch (UnsupportedEncodingException ex) {
            // invokeAPI throws this directly, so errorListener is called on the caller's thread
            // before the method returns.
            errorListener.onErrorResponse(new VolleyError(ex));
        }
    }
}
