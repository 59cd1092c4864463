package com.teltario.newaa.swagger.codegen.auth;

import java.util.Map;

/**
 * An authentication scheme that adds its credentials to a request's query or header parameters.
 */
public interface Authentication {
    void applyToParams(Map<String, Object> queryParams, Map<String, String> headerParams);
}
