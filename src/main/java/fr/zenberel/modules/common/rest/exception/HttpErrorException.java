package fr.zenberel.modules.common.rest.exception;

/**
 * A non-2xx HTTP answer: status code, status message and the error body (may be null).
 */
public class HttpErrorException extends Exception {

    private final int code;

    private final String body;

    public HttpErrorException(int code, String message, String body) {
        // getMessage() returns the HTTP status message, not the body.
        super(message);
        this.code = code;
        this.body = body;
    }

    public int getCode() {
        return code;
    }

    public String getBody() {
        return body;
    }
}
