package fr.zenberel.modules.socialplus.core.model;

/**
 * A Facebook post; photos get their image from the detail of their object.
 */
public class FacebookItem extends Item {

    /** Values of the Graph post "type". */
    public static final String TYPE_PHOTO = "photo";
    public static final String TYPE_VIDEO = "video";

    /**
     * The raw Graph type, kept as sent, so values other than these two constants also occur.
     */
    private String type;
    /**
     * Graph object_id, copied unchanged; may be null.
     */
    private String objectId;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }
}
