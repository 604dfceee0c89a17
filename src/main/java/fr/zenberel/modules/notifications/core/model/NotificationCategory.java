package fr.zenberel.modules.notifications.core.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * Push category, read from push/{appId}/categories: {"id": 1, "name": "...", "pictureUrl": "..."}.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class NotificationCategory implements Serializable {

    /**
     * Fixed so serialized categories stay readable after compatible field changes.
     */
    private static final long serialVersionUID = 1L;

    /**
     * The "all messages" page; its name is left empty, the screens show their own label.
     */
    public static final NotificationCategory DEFAULT_CATEGORY = new NotificationCategory(0L, null, null);

    private long id;
    private String name;
    private String pictureUrl;

    /**
     * Needed by Jackson to build the object before filling its fields.
     */
    public NotificationCategory() {
    }

    /**
     * No equals is defined, so DEFAULT_CATEGORY matches only itself, not another category with id
     * 0.
     */
    public NotificationCategory(long id, String name, String pictureUrl) {
        this.id = id;
        this.name = name;
        this.pictureUrl = pictureUrl;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPictureUrl() {
        return pictureUrl;
    }
}
