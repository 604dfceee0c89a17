package fr.zenberel.modules.common.model.item;

import android.content.Context;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import fr.zenberel.modules.common.model.item.article.AssociatedDataCategory;
import fr.zenberel.modules.common.model.item.article.MapLink;
import fr.zenberel.modules.common.model.item.article.SlidingContentItem;
import fr.zenberel.modules.common.utils.DateUtils;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.Interval;

/**
 * Article: a page of content, possibly describing an event (startDate / endDate).
 * <p>
 * Read as this class directly (not through BaseItem), a missing or unknown "type" still
 * gives an instance of this class.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.EXISTING_PROPERTY, property = "type", visible = true, defaultImpl = Article.class)
public class Article extends BaseItem {

	private static final long serialVersionUID = 1L;

	private String website;

	private String phoneNumber;

	private String mobilePhoneNumber;

	private DateTime publishDate;

	/**
	 * Start of the event the article describes, or null when it is not an event.
	 */
	@JsonProperty
	private DateTime startDate;

	/**
	 * End of the event, or null for an event without a known end.
	 */
	@JsonProperty
	private DateTime endDate;

	private List<MapLink> mapLinks;

	private ArrayList<AssociatedDataCategory> associatedArticles;

	private String associatedArticleSectionTitle;

	/**
	 * Pages of HTML shown one after another in the sliding block.
	 */
	private ArrayList<SlidingContentItem> slidingContents;

	/**
	 * Image URLs of the image pager.
	 */
	private ArrayList<String> images;

	public Article() {
	}

	@Override
	public DynamicType getType() {
		return DynamicType.ARTICLE;
	}

	public String getWebsite() {
		return website;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public String getMobilePhoneNumber() {
		return mobilePhoneNumber;
	}

	public DateTime getPublishDate() {
		return publishDate;
	}

	public DateTime getStartDate() {
		return startDate;
	}

	public DateTime getEndDate() {
		return endDate;
	}

	public List<MapLink> getMapLinks() {
		return mapLinks;
	}

	public ArrayList<AssociatedDataCategory> getAssociatedArticles() {
		return associatedArticles;
	}

	public String getAssociatedArticleSectionTitle() {
		return associatedArticleSectionTitle;
	}

	public ArrayList<SlidingContentItem> getSlidingContents() {
		return slidingContents;
	}

	public ArrayList<String> getImages() {
		return images;
	}

	/**
	 * The event as an interval when it starts and ends on the same day in the device time zone, for
	 * example to add it to a calendar; null when there is no start date or the event spans several
	 * days. An event without an end, or ending before its start, is taken as the instant of its
	 * start. An end at midnight of the next day still counts as the same day.
	 */
	public Interval computeOneDayEventInterval(Context context) {
		if (startDate == null) {
			return null;
		}
		DateTime start = startDate;
		// An end before the start is treated like a missing end.
		DateTime end = endDate != null && !endDate.isBefore(start) ? endDate : start;

		DateTimeZone zone = DateTimeZone.getDefault();
		// Example: from 10:00 to 00:00 the next day, the last instant is 23:59:59.999 of the first
		// day, so the event still counts as one day.
		DateTime lastInstant = end.isAfter(start) ? end.minusMillis(1) : end;
		// Days are compared in the device time zone, not in the zone the dates carry.
		if (!start.withZone(zone).toLocalDate().equals(lastInstant.withZone(zone).toLocalDate())) {
			return null;
		}
		// Built from the adjusted end, so the interval has zero length when the end was missing or
		// came before the start.
		return new Interval(start, end);
	}

	/**
	 * The event dates as text when the event overlaps the filter window (the whole event when the
	 * filter is null); null when there is no start date or the event lies outside the window.
	 */
	public String computeFormattedDate(Context context, Interval filter) {
		if (startDate == null) {
			return null;
		}
		long start = startDate.getMillis();
		long end = endDate != null && !endDate.isBefore(startDate) ? endDate.getMillis() : start;

		if (filter != null) {
			boolean overlaps;
			if (end == start) {
				// An event reduced to an instant must lie inside the window, end excluded.
				overlaps = start >= filter.getStartMillis() && start < filter.getEndMillis();
			} else {
				// Half-open overlap: an event that ends exactly at the window start, or starts
				// exactly at its end, is outside. Example: a 10:00 to 12:00 event overlaps a
				// window from 11:00 to 14:00, but not one from 12:00.
				overlaps = start < filter.getEndMillis() && end > filter.getStartMillis();
			}
			if (!overlaps) {
				return null;
			}
		}
		// Only an end strictly after the start is shown; an equal or earlier end is formatted as
		// the start date alone.
		return DateUtils.formatInterval(context, startDate, endDate != null && endDate.isAfter(startDate) ? endDate : null);
	}
}
