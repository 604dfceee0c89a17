package fr.zenberel.modules.common.rest.exception;

/**
 * The server answered 304 Not Modified but there is no cached data to serve.
 */
public class InvalidCacheException extends Exception {
}
