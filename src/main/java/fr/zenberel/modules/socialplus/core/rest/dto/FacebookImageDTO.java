/*
 * Picture answer read from the CMS picture endpoint inside a data wrapper; a missing width or
 * height stays 0.
 */
package fr.zenberel.modules.socialplus.core.rest.dto;

/**
 * A Facebook picture (Graph /picture?redirect=false answer).
 */
public class FacebookImageDTO {

    private String url;

    private int width;

    private int height;

    public String getUrl() {
        return url;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
