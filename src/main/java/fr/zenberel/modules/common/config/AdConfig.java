/*
 * Mutable holder for the full-screen ad settings, set one field at a time through its setters and
 * returned unchanged by the getters. Until a setter runs, each field keeps the Java default of
 * null, 0 or false.
 */
package fr.zenberel.modules.common.config;

/**
 * Full-screen ad of the data file (/data/app/ad). Dates and durations are in milliseconds.
 */
public class AdConfig {

    private String url;
    private String link;
    /**
     * Start and end are plain millisecond values with no check between them, so an end before the
     * start is stored as given.
     */
    private long startDate;
    private long endDate;
    private long displayingTime;
    private boolean backInAppEnabled;
    /**
     * Stored as given; nothing in this class compares it.
     */
    private int version;
    /**
     * Stays 0 unless setMinDisplayInterval is called.
     */
    private long minDisplayInterval;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public long getStartDate() {
        return startDate;
    }

    public void setStartDate(long startDate) {
        this.startDate = startDate;
    }

    public long getEndDate() {
        return endDate;
    }

    public void setEndDate(long endDate) {
        this.endDate = endDate;
    }

    public long getDisplayingTime() {
        return displayingTime;
    }

    public void setDisplayingTime(long displayingTime) {
        this.displayingTime = displayingTime;
    }

    public boolean isBackInAppEnabled() {
        return backInAppEnabled;
    }

    public void setBackInAppEnabled(boolean backInAppEnabled) {
        this.backInAppEnabled = backInAppEnabled;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public long getMinDisplayInterval() {
        return minDisplayInterval;
    }

    public void setMinDisplayInterval(long minDisplayInterval) {
        this.minDisplayInterval = minDisplayInterval;
    }
}
