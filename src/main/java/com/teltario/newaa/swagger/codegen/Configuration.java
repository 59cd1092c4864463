package com.teltario.newaa.swagger.codegen;

/**
 * Holds the ApiClient that API classes built without one use.
 */
public class Configuration {
    private static ApiClient defaultApiClient = new ApiClient();

    public static ApiClient getDefaultApiClient() {
        return defaultApiClient;
    }
}
