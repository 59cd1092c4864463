package com.teltario.newaa.swagger.codegen.auth;

import java.util.Map;

/**
 * API key sent in a header or a query parameter. Nothing is sent while the key is null.
 */
public class ApiKeyAuth implements Authentication {
    private final String location;
    private final String paramName;

    private String apiKey;

    public ApiKeyAuth(String location, String paramName) {
        this.location = location;
        this.paramName = paramName;
    }

    public String getApiKey() {
        return apiKey;
    }

    public void setApiKey(String apiKey) {
        this.apiKey = apiKey;
    }

    @Override
    public void applyToParams(Map<String, Object> queryParams, Map<String, String> headerParams) {
        if (apiKey == null) {
            return;
        }
        if ("query".equals(location)) {
            queryParams.put(paramName, apiKey);
        } else if ("header".equals(location)) {
            headerParams.put(paramName, apiKey);
        }
    }
}
