package fr.zenberel.modules.common.rest.dto;

/**
 * Envelope of the API answers: {"data": ...}. Other keys are ignored.
 */
public class ResultDTO<T> {

    /**
     * Null when the answer has no "data" key.
     */
    private T data;

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
