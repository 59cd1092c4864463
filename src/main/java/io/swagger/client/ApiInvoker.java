package io.swagger.client;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.NoCache;
import com.android.volley.toolbox.RequestFuture;
import com.android.volley.toolbox.StringRequest;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Sends the API calls through one Volley request queue (no cache). Replies are delivered on the
 * main looper: the async form calls the listeners there, the sync form waits for that delivery,
 * so it must not be called on the main thread.
 */
public class ApiInvoker {
    private static final String CONTENT_TYPE_JSON = "application/json; charset=utf-8";
    /**
     * Seconds a sync call waits for its reply; also the request's socket timeout.
     */
    private static final int CONNECTION_TIMEOUT = 30;

    private static ApiInvoker INSTANCE;

    private final RequestQueue mRequestQueue;

    private ApiInvoker() {
        mRequestQueue = new RequestQueue(new NoCache(), new BasicNetwork(new HurlStack()));
        mRequestQueue.start();
    }

    public static synchronized ApiInvoker getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new ApiInvoker();
        }
        return INSTANCE;
    }

    /**
     * Sync call: the reply body, or ApiException for an HTTP error status.
     */
    public String invokeAPI(String host, String path, int method, Map<String, String> headerParams, Object body)
            throws ApiException, InterruptedException, ExecutionException, TimeoutException, UnsupportedEncodingException {
        RequestFuture<String> future = RequestFuture.newFuture();
        Request<String> request = createRequest(host, path, method, headerParams, body, future, future);
        future.setRequest(request);
        mRequestQueue.add(request);
        try {
            return future.get(CONNECTION_TIMEOUT, TimeUnit.SECONDS);
        } catch (ExecutionException ex) {
            if (ex.getCause() instanceof VolleyError) {
                VolleyError volleyError = (VolleyError) ex.getCause();
                if (volleyError.networkResponse != null) {
                    throw new ApiException(volleyError.networkResponse.statusCode, bodyOf(volleyError.networkResponse));
                }
            }
            throw ex;
        }
    }

    /**
     * Async call: the reply body goes to the listener, failures to the error listener.
     */
    public void invokeAPI(String host, String path, int method, Map<String, String> headerParams, Object body,
                          Response.Listener<String> stringRequest, Response.ErrorListener errorListener)
            throws UnsupportedEncodingException {
        mRequestQueue.add(createRequest(host, path, method, headerParams, body, stringRequest, errorListener));
    }

    private Request<String> createRequest(String host, String path, int method, Map<String, String> headerParams,
                                          Object body, Response.Listener<String> listener,
                                          Response.ErrorListener errorListener) throws UnsupportedEncodingException {
        final Map<String, String> headers = new HashMap<String, String>(headerParams);
        headers.put("Accept", "application/json");
        final byte[] bodyBytes = body == null ? null : JsonUtil.serialize(body).getBytes("UTF-8");
        StringRequest request = new StringRequest(method, host + path, listener, errorListener) {
            @Override
            public Map<String, String> getHeaders() {
                return headers;
            }

            @Override
            public String getBodyContentType() {
                return CONTENT_TYPE_JSON;
            }

            @Override
            public byte[] getBody() {
                return bodyBytes;
            }

            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                // The replies are JSON in UTF-8 even without a charset in their content type.
                return Response.success(bodyOf(response), null);
            }
        };
        request.setShouldCache(false);
        // A check must not be sent twice by a silent retry.
        request.setRetryPolicy(new DefaultRetryPolicy(CONNECTION_TIMEOUT * 1000, 0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        return request;
    }

    private static String bodyOf(NetworkResponse response) {
        return response.data == null ? null : new String(response.data, StandardCharsets.UTF_8);
    }
}
