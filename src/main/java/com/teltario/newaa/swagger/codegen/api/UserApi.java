package com.teltario.newaa.swagger.codegen.api;

import com.teltario.newaa.swagger.codegen.ApiClient;
import com.teltario.newaa.swagger.codegen.ApiException;
import com.teltario.newaa.swagger.codegen.Configuration;
import com.teltario.newaa.swagger.codegen.item.User;

/**
 * Calls on the signed-in user (authentication "apiKey").
 */
public class UserApi {
    private ApiClient apiClient;

    public UserApi() {
        this.apiClient = Configuration.getDefaultApiClient();
    }

    /**
     * Get the signed-in user
     * @return User
     * @throws ApiException If fail to call the API, e.g. server error or cannot deserialize the response body
     */
    public User getSelf() throws ApiException {
        return apiClient.invokeAPI("/me", "GET", null, null, new String[] { "apiKey" }, User.class);
    }

    /**
     * Switch the signed-in user's two-factor sign-in on or off (body.enabled2FA "Y" or "N")
     * @param body the new setting (required)
     * @return User the user after the change
     * @throws ApiException If fail to call the API, e.g. server error or cannot deserialize the response body
     */
    public User updateMfa(User body) throws ApiException {
        return apiClient.invokeAPI("/me/mfa", "PUT", null, body, new String[] { "apiKey" }, User.class);
    }
}
