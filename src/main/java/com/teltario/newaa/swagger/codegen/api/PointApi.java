package com.teltario.newaa.swagger.codegen.api;

import com.teltario.newaa.swagger.codegen.ApiClient;
import com.teltario.newaa.swagger.codegen.ApiException;
import com.teltario.newaa.swagger.codegen.Configuration;
import com.teltario.newaa.swagger.codegen.item.PointList;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Calls on point records (authentication "apiKey").
 */
public class PointApi {
    private ApiClient apiClient;

    public PointApi() {
        this.apiClient = Configuration.getDefaultApiClient();
    }

    /**
     * List the point transactions of an owner, newest first; null parameters are not sent
     * @param accountId owner's account (required)
     * @param ownerType "U" for a user (required)
     * @param status only records with this status (optional)
     * @param offset records to skip (optional)
     * @param limit most records to return (optional)
     * @param startDate from this time, epoch milliseconds (optional)
     * @param endDate up to this time, epoch milliseconds (optional)
     * @param source only records of this source code, e.g. "SN" (optional)
     * @return PointList
     * @throws ApiException If fail to call the API, e.g. server error or cannot deserialize the response body
     */
    public PointList listPointBalance(String accountId, String ownerType, String status, Integer offset, Integer limit,
                                      Long startDate, Long endDate, String source) throws ApiException {
        Map<String, Object> queryParams = new LinkedHashMap<>();
        queryParams.put("accountId", accountId);
        queryParams.put("ownerType", ownerType);
        queryParams.put("status", status);
        queryParams.put("offset", offset);
        queryParams.put("limit", limit);
        queryParams.put("startDate", startDate);
        queryParams.put("endDate", endDate);
        queryParams.put("source", source);
        return apiClient.invokeAPI("/point/balance", "GET", queryParams, null, new String[] { "apiKey" }, PointList.class);
    }
}
