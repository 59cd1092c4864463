package io.swagger.client;

/**
 * Failure of a call to the AA server: the HTTP status (0 when no reply came) and the message.
 */
public class ApiException extends Exception {
    private final int code;
    private final String message;

    public ApiException(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    @Override
    public String getMessage() {
        return message;
    }
}
