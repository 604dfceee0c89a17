package fr.zenberel.modules.socialplus.core.rest.dto;

/**
 * The photo object of a Facebook post: its image URL and size in pixels.
 */
public class FacebookObjectDetailDTO {

    /**
     * Image URL of the photo. Width and height read as 0 when absent.
     */
    private String source;

    private int width;

    private int height;

    public String getSource() {
        return source;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
