/*
 * Holds one sheet's address, category ids, comment, creation date, image list, coordinates and
 * status as read-only values. The class declares only getters and no setter or constructor, so
 * outside code can read the fields but not set them, and any field left unset keeps its Java
 * default (null, 0 or 0.0).
 */
package fr.zenberel.modules.inform.core.rest.dto;

import java.util.ArrayList;

import org.joda.time.DateTime;

/**
 * Sheet data transfer object
 */
public class SheetDTO {

    private String address;

    private long category;

    private String comment;

    private DateTime creationDate;

    private ArrayList<String> images;

    private double latitude;

    private double longitude;

    private String status;

    private long subCategory;

    public long getCategory() {
        return category;
    }

    public long getSubCategory() {
        return subCategory;
    }

    public String getComment() {
        return comment;
    }

    public String getAddress() {
        return address;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getStatus() {
        return status;
    }

    /**
     * Returns the list itself rather than a copy, so a caller that changes it changes this
     * object's state too.
     */
    public ArrayList<String> getImages() {
        return images;
    }

    public DateTime getCreationDate() {
        return creationDate;
    }
}
