/*
 * Mutable feed post used by both networks: TwitterConverter builds it directly and
 * FacebookConverter builds it through the FacebookItem subclass. Fields start null or 0 and are
 * filled by setters after construction. SocialPlusItemAdapter hides the date, text or image view
 * of a row whenever the matching field is null or empty.
 */
package fr.zenberel.modules.socialplus.core.model;

import org.joda.time.DateTime;

/**
 * A post of a feed (a Facebook post or a tweet): text, date and an optional image.
 */
public class Item {

    private String id;
    private String text;
    private DateTime date;
    private String imageUrl;
    /** In pixels, 0 when unknown. */
    private int imageWidth;
    /**
     * Same pixel unit and 0-when-unknown default as imageWidth.
     */
    private int imageHeight;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public DateTime getDate() {
        return date;
    }

    public void setDate(DateTime date) {
        this.date = date;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public int getImageWidth() {
        return imageWidth;
    }

    public void setImageWidth(int imageWidth) {
        this.imageWidth = imageWidth;
    }

    public int getImageHeight() {
        return imageHeight;
    }

    public void setImageHeight(int imageHeight) {
        this.imageHeight = imageHeight;
    }
}
