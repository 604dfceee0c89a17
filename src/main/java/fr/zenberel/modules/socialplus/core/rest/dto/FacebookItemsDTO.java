package fr.zenberel.modules.socialplus.core.rest.dto;

import java.util.List;

/**
 * A page of Facebook posts (Graph {"data": [...]} list); paging is not read.
 */
public class FacebookItemsDTO {

    /**
     * Null when "data" is absent; FacebookConverter returns an empty list for null.
     */
    private List<FacebookItemDTO> data;

    public List<FacebookItemDTO> getData() {
        return data;
    }
}
