package com.teltario.newaa.webservice.item;

/**
 * Outcome of one portal REST call: the HTTP status and message, the JSON "state" when the body
 * has one (0 otherwise), and the body as a Gson object of the requested type or, for a body
 * that is not a JSON object, the raw text.
 */
public class ApiResult<T> {
    private int statusCode;
    private String statusMessage;
    private int stateCode;
    private T result;

    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public void setStatusMessage(String statusMessage) {
        this.statusMessage = statusMessage;
    }

    public int getStateCode() {
        return stateCode;
    }

    public void setStateCode(int stateCode) {
        this.stateCode = stateCode;
    }

    public T getResult() {
        return result;
    }

    public void setResult(T result) {
        this.result = result;
    }
}
