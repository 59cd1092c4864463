package com.teltario.newaa.swagger.codegen;

import com.teltario.newaa.swagger.codegen.auth.ApiKeyAuth;
import com.teltario.newaa.swagger.codegen.auth.Authentication;
import com.teltario.newaa.util.Util;
import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Sends the generated API classes' requests over HttpURLConnection with JSON (Gson) bodies. The
 * base path is the portal base; the only authentication is "apiKey", sent as the "apikey" header
 * (the new session token, as JsonFormatApi sends it).
 */
public class ApiClient {
    private String basePath = Util.getPortalUrl();
    private int connectTimeout = 10000;
    private int readTimeout = 10000;
    private final Map<String, Authentication> authentications = new HashMap<>();
    private final Gson gson = new Gson();

    public ApiClient() {
        authentications.put("apiKey", new ApiKeyAuth("header", "apikey"));
    }

    public Authentication getAuthentication(String authName) {
        return authentications.get(authName);
    }

    public ApiClient setConnectTimeout(int connectionTimeout) {
        this.connectTimeout = connectionTimeout;
        return this;
    }

    public ApiClient setReadTimeout(int readTimeout) {
        this.readTimeout = readTimeout;
        return this;
    }

    /**
     * Sends one request and reads the reply.
     *
     * @param path        path below the base path, e.g. "/user/self"
     * @param method      "GET", "POST", "PUT" or "DELETE"
     * @param queryParams query parameters; null values are left out (may be null)
     * @param body        request body, sent as JSON (may be null)
     * @param authNames   names of the authentications to apply
     * @param returnType  type of the reply body, or null to ignore it
     * @return the reply body as returnType; null when returnType is null or the body is empty
     * @throws ApiException on a reply other than 2xx (with its status and body) or an I/O failure
     */
    public <T> T invokeAPI(String path, String method, Map<String, Object> queryParams, Object body,
                           String[] authNames, Type returnType) throws ApiException {
        Map<String, Object> query = new LinkedHashMap<>();
        if (queryParams != null) {
            query.putAll(queryParams);
        }
        Map<String, String> headers = new LinkedHashMap<>();
        headers.put("Accept", "application/json");
        headers.put("Content-Type", "application/json");
        if (authNames != null) {
            for (String authName : authNames) {
                Authentication auth = authentications.get(authName);
                if (auth == null) {
                    throw new RuntimeException("Authentication undefined: " + authName);
                }
                auth.applyToParams(query, headers);
            }
        }

        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(buildUrl(path, query)).openConnection();
            conn.setConnectTimeout(connectTimeout);
            conn.setReadTimeout(readTimeout);
            conn.setRequestMethod(method);
            for (Map.Entry<String, String> header : headers.entrySet()) {
                conn.setRequestProperty(header.getKey(), header.getValue());
            }
            if (body != null) {
                conn.setDoOutput(true);
                OutputStream os = conn.getOutputStream();
                os.write(gson.toJson(body).getBytes("UTF-8"));
                os.close();
            }

            int code = conn.getResponseCode();
            Map<String, List<String>> responseHeaders = conn.getHeaderFields();
            if (code < 200 || code >= 300) {
                String errorBody = readBody(conn.getErrorStream());
                Util.log("ApiClient", method + " " + path + " -> " + code);
                throw new ApiException(code, conn.getResponseMessage(), responseHeaders, errorBody);
            }
            String responseBody = readBody(conn.getInputStream());
            if (returnType == null || responseBody == null || responseBody.isEmpty()) {
                return null;
            }
            return gson.fromJson(responseBody, returnType);
        } catch (IOException e) {
            throw new ApiException(e);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private String buildUrl(String path, Map<String, Object> query) throws UnsupportedEncodingException {
        StringBuilder url = new StringBuilder(basePath);
        if (basePath.endsWith("/") && path.startsWith("/")) {
            url.append(path.substring(1));
        } else {
            url.append(path);
        }
        String separator = "?";
        for (Map.Entry<String, Object> param : query.entrySet()) {
            if (param.getValue() == null) {
                continue;
            }
            url.append(separator)
                    .append(URLEncoder.encode(param.getKey(), "UTF-8"))
                    .append('=')
                    .append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
            separator = "&";
        }
        return url.toString();
    }

    private static String readBody(InputStream is) throws IOException {
        if (is == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = is.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        is.close();
        return out.toString("UTF-8");
    }
}
