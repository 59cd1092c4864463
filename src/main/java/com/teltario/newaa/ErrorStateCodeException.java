/*
 * Checked exception that carries a server state code string, with an optional integer status code
 * and result text; its message is always "error state code". The fetchers in this package read
 * getStateCode and parse it as a number.
 */
package com.teltario.newaa;

public class ErrorStateCodeException extends Exception {
    private String mResult;
    private String mStateCode;
    /**
     * Stays 0 when the one-argument constructor is used, and mResult stays null unless the
     * three-argument constructor is used.
     */
    private int mStatusCode;

    public ErrorStateCodeException(String stateCode) {
        super("error state code");
        this.mStateCode = stateCode;
    }

    public ErrorStateCodeException(String stateCode, int statusCode) {
        super("error state code");
        this.mStateCode = stateCode;
        this.mStatusCode = statusCode;
    }

    public ErrorStateCodeException(String stateCode, int statusCode, String result) {
        super("error state code");
        this.mStateCode = stateCode;
        this.mStatusCode = statusCode;
        this.mResult = result;
    }

    public String getResult() {
        return this.mResult;
    }

    public String getStateCode() {
        return this.mStateCode;
    }

    public int getStatusCode() {
        return this.mStatusCode;
    }
}
