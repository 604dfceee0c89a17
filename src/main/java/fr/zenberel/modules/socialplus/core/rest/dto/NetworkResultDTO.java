package fr.zenberel.modules.socialplus.core.rest.dto;

/**
 * The Graph {"data": {...}} wrapper of a single object.
 */
public class NetworkResultDTO<T> {

    /**
     * Null when "data" is absent, so read it only after a null check.
     */
    private T data;

    public T getData() {
        return data;
    }
}
