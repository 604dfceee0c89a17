/*
 * Mutable holder for one comment on a post, filled by FacebookCommentsConverter and drawn row by
 * row in SocialPlusItemAdapter. Any field may stay null, for instance when the author or the date
 * could not be read.
 */
package fr.zenberel.modules.socialplus.core.model;

import org.joda.time.DateTime;

/**
 * A comment of a Facebook post.
 */
public class Comment {

    private String id;
    private String authorName;
    private String message;
    private DateTime date;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAuthorName() {
        return authorName;
    }

    public void setAuthorName(String authorName) {
        this.authorName = authorName;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public DateTime getDate() {
        return date;
    }

    public void setDate(DateTime date) {
        this.date = date;
    }
}
