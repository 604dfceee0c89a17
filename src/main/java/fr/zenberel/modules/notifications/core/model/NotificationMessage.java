package fr.zenberel.modules.notifications.core.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import fr.zenberel.modules.common.model.item.BaseItem;

import java.io.Serializable;
import java.util.Objects;

import org.joda.time.DateTime;

/**
 * Push message, read from push/{appId}/android:
 * {"id", "title", "message", "date" (ISO-8601 or epoch millis), "category", "flash", "data" (an item
 * with its "type", optional)}. The read flag is kept on the device only.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class NotificationMessage implements Serializable {

    /**
     * Fixed so serialized messages stay readable after compatible field changes.
     */
    private static final long serialVersionUID = 1L;

    private long id;
    private String title;
    private String message;
    private DateTime date;
    private long category;
    private boolean flash;
    private BaseItem data;
    /**
     * Never read from JSON, so every fetched message starts unread; the flag is set on the device.
     */
    @JsonIgnore
    private boolean read;

    public NotificationMessage() {
    }

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public DateTime getDate() {
        return date;
    }

    public long getCategory() {
        return category;
    }

    public boolean isFlash() {
        return flash;
    }

    public BaseItem getData() {
        return data;
    }

    @JsonIgnore
    public boolean isRead() {
        return read;
    }

    @JsonIgnore
    public void setIsRead(boolean read) {
        this.read = read;
    }

    /**
     * Value equality, so that a fresh list equal to the cached one is seen as unchanged. Dates
     * compare by instant, whatever their time zone.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof NotificationMessage)) {
            return false;
        }
        NotificationMessage that = (NotificationMessage) o;
        // read is compared too, so the same message read and unread are not equal.
        return id == that.id
                && read == that.read
                && category == that.category
                && flash == that.flash
                && Objects.equals(title, that.title)
                && Objects.equals(message, that.message)
                && Objects.equals(getMillis(date), getMillis(that.date))
                && Objects.equals(data, that.data);
    }

    @Override
    public int hashCode() {
        // Uses the same fields as equals, with the date as millis. Change both together, or equal
        // objects may hash apart.
        return Objects.hash(id, read, category, flash, title, message, getMillis(date), data);
    }

    private static Long getMillis(DateTime date) {
        // A null date maps to null, so two messages without a date still compare equal on that
        // field.
        return date == null ? null : date.getMillis();
    }
}
