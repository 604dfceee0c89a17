package fr.zenberel.modules.socialplus.core.rest.dto;

import java.util.List;

/**
 * The comments of a Facebook post (Graph {"data": [...]} list).
 */
public class FacebookCommentsDTO {

    /**
     * Null when "data" is absent; the comments converter turns null into an empty list.
     */
    private List<FacebookCommentDTO> data;

    public List<FacebookCommentDTO> getData() {
        return data;
    }
}
