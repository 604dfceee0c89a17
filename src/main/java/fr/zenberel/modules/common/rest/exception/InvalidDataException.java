package fr.zenberel.modules.common.rest.exception;

/**
 * The server answered with a success code but without a body.
 */
public class InvalidDataException extends Exception {
}
