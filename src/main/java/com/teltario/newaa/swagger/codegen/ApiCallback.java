/*
 * Receives the outcome of an asynchronous API call, either an ApiException or a typed result with
 * status code and response headers, plus upload and download progress.
 */
package com.teltario.newaa.swagger.codegen;

import java.util.List;
import java.util.Map;

public interface ApiCallback<T> {
    void onFailure(ApiException e, int statusCode, Map<String, List<String>> responseHeaders);

    void onSuccess(T result, int statusCode, Map<String, List<String>> responseHeaders);

    void onUploadProgress(long bytesWritten, long contentLength, boolean done);

    void onDownloadProgress(long bytesRead, long contentLength, boolean done);
}
