/*
 * Maps the choice selected in the row to a date window that starts at local midnight and is
 * rebuilt on each call, then builds the item predicate from that window. The "all" choice, and any
 * index outside the known cases, gives no window and a predicate that accepts everything.
 */
package fr.zenberel.modules.dynamic.ui.filter;

import android.content.Context;

import com.google.common.base.Predicate;
import com.google.common.base.Predicates;

import fr.zenberel.modules.dynamic.R;
import fr.zenberel.modules.dynamic.core.model.Item;

import java.util.Arrays;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.DateTimeConstants;
import org.joda.time.Interval;

/**
 * Top filter of fixed date ranges: all dates, today, the week-end, the next 7 days, the next 30
 * days. Ranges start at local midnight and are computed when asked, so they follow the clock.
 */
public class FilterCalendarPredefinedDelegate extends ChoiceFilterDelegate {

    /**
     * These values are positions in the list returned by getLabels, so the two must keep the same
     * order.
     */
    private static final int ALL = 0;
    private static final int TODAY = 1;
    private static final int WEEK_END = 2;
    private static final int NEXT_7_DAYS = 3;
    private static final int NEXT_30_DAYS = 4;

    @Override
    protected List<String> getLabels(Context context) {
        return Arrays.asList(
                context.getString(R.string.lp_dynamic_filter_all_dates),
                context.getString(R.string.lp_dynamic_filter_today),
                context.getString(R.string.lp_dynamic_filter_week_end),
                context.getString(R.string.lp_dynamic_filter_next_7_days),
                context.getString(R.string.lp_dynamic_filter_next_30_days));
    }

    @Override
    public Predicate<Item> getPredicate() {
        Interval interval = getDateInterval();
        return interval == null ? Predicates.alwaysTrue() : Item.getPredicateInInterval(interval);
    }

    @Override
    public Interval getDateInterval() {
        // Each window is half-open from this midnight. TODAY covers only today, and NEXT_7_DAYS
        // covers today plus the six days after it.
        DateTime today = DateTime.now().withTimeAtStartOfDay();
        switch (selected) {
            case TODAY:
                return new Interval(today, today.plusDays(1));
            case WEEK_END:
                // From the coming Saturday (or the current one on a Sunday) to Monday.
                int dayOfWeek = today.getDayOfWeek();
                // Joda numbers Monday as 1 and Sunday as 7, and SATURDAY is 6. On Wednesday (3)
                // the start moves 3 days ahead, on Saturday it stays on today, and on Sunday it
                // moves back 1 day. The window ends Monday 00:00.
                DateTime saturday = dayOfWeek == DateTimeConstants.SUNDAY
                        ? today.minusDays(1)
                        : today.plusDays(DateTimeConstants.SATURDAY - dayOfWeek);
                return new Interval(saturday, saturday.plusDays(2));
            case NEXT_7_DAYS:
                return new Interval(today, today.plusDays(7));
            case NEXT_30_DAYS:
                return new Interval(today, today.plusDays(30));
            case ALL:
            default:
                return null;
        }
    }
}
