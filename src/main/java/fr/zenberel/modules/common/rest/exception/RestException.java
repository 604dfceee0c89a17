package fr.zenberel.modules.common.rest.exception;

/**
 * A call that failed before any HTTP answer (network or conversion failure); the cause is kept.
 */
public class RestException extends Exception {

    public RestException(Throwable cause) {
        // getCause() returns the original network or conversion failure.
        super(cause);
    }
}
