/*
 * Keeps an optional start day and end day picked through date dialogs and turns them into a window
 * that runs from midnight of the start day to midnight after the end day. getView builds two day
 * buttons and a clear button. Every change goes through changed, which relabels the buttons and
 * notifies the callback. The predicate is built from getDateInterval and accepts every item when
 * no day is set.
 */
package fr.zenberel.modules.dynamic.ui.filter;

import android.app.DatePickerDialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.google.common.base.Predicate;
import com.google.common.base.Predicates;

import fr.zenberel.modules.common.utils.DateUtils;
import fr.zenberel.modules.dynamic.R;
import fr.zenberel.modules.dynamic.core.model.Category;
import fr.zenberel.modules.dynamic.core.model.Configuration;
import fr.zenberel.modules.dynamic.core.model.Item;
import fr.zenberel.modules.dynamic.ui.OnItemSelected;

import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.Interval;
import org.joda.time.LocalDate;

/**
 * Top filter with a start and an end day picked by the user, both optional, and a button that
 * clears them. The end day is included.
 */
public class FilterCalendarIntervalDelegate implements FilterInterface {

    private OnItemSelected callback;
    /**
     * When both days are set, from is never after to, because pick moves the other bound to the
     * picked day.
     */
    private LocalDate from;
    private LocalDate to;

    /**
     * Null until getView runs; refreshLabels skips its work while they are null.
     */
    private Button fromButton;
    private Button toButton;

    @Override
    public View getView(Context context, ViewGroup parent) {
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);

        fromButton = new Button(context);
        fromButton.setOnClickListener(v -> pick(v.getContext(), true));
        row.addView(fromButton, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

        toButton = new Button(context);
        toButton.setOnClickListener(v -> pick(v.getContext(), false));
        row.addView(toButton, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

        ImageButton clear = new ImageButton(context);
        clear.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        clear.setContentDescription(context.getString(R.string.lp_dynamic_filter_all_dates));
        clear.setOnClickListener(v -> {
            from = null;
            to = null;
            changed();
        });
        row.addView(clear);

        refreshLabels();
        return row;
    }

    private void pick(Context context, final boolean start) {
        LocalDate current = start ? from : to;
        if (current == null) {
            // An unset start opens the dialog on today. An unset end opens it on the start day if
            // there is one, otherwise today.
            current = start || from == null ? LocalDate.now() : from;
        }
        new DatePickerDialog(context, (view, year, month, dayOfMonth) -> {
            // DatePickerDialog months run 0 to 11 and Joda months run 1 to 12, hence the +1 here
            // and the -1 in the dialog arguments.
            LocalDate picked = new LocalDate(year, month + 1, dayOfMonth);
            if (start) {
                from = picked;
                // Example: the end is 10 March and the user picks 15 March as the start, so the
                // end also becomes 15 March and the window stays valid.
                if (to != null && to.isBefore(picked)) {
                    to = picked;
                }
            } else {
                to = picked;
                // Mirror case: picking an end earlier than the start pulls the start back to that
                // same day.
                if (from != null && from.isAfter(picked)) {
                    from = picked;
                }
            }
            changed();
        }, current.getYear(), current.getMonthOfYear() - 1, current.getDayOfMonth()).show();
    }

    private void changed() {
        refreshLabels();
        if (callback != null) {
            callback.onFilterChange();
        }
    }

    /**
     * Called from getView as well as from changed, so the labels match the stored days once the
     * buttons exist.
     */
    private void refreshLabels() {
        if (fromButton == null) {
            return;
        }
        Context context = fromButton.getContext();
        fromButton.setText(from == null ? context.getString(R.string.lp_dynamic_filter_from)
                : DateUtils.formatShortDate(from.toDateTimeAtStartOfDay()));
        toButton.setText(to == null ? context.getString(R.string.lp_dynamic_filter_to)
                : DateUtils.formatShortDate(to.toDateTimeAtStartOfDay()));
    }

    @Override
    public Predicate<Item> getPredicate() {
        Interval interval = getDateInterval();
        return interval == null ? Predicates.alwaysTrue() : Item.getPredicateInInterval(interval);
    }

    /**
     * Null when neither day is set; a missing start means today (or the end day when it is
     * earlier), a missing end means no end.
     */
    @Override
    public Interval getDateInterval() {
        if (from == null && to == null) {
            return null;
        }
        LocalDate today = LocalDate.now();
        // With only an end day set: an end of yesterday gives a start of yesterday, while an end
        // next week gives a start of today, so the window never runs backwards.
        LocalDate startDay = from != null ? from : (to.isBefore(today) ? to : today);
        // The end is exclusive: an end day of 10 March gives 11 March 00:00, so the whole of 10
        // March is kept. With no end day, Long.MAX_VALUE milliseconds serves as an open end.
        DateTime end = to != null ? to.plusDays(1).toDateTimeAtStartOfDay() : new DateTime(Long.MAX_VALUE);
        return new Interval(startDay.toDateTimeAtStartOfDay(), end);
    }

    @Override
    public boolean isAvailable() {
        return true;
    }

    @Override
    public void setCallback(OnItemSelected callback) {
        this.callback = callback;
    }

    /**
     * The configuration, the category and the items do not affect the chosen days.
     */
    @Override
    public void setConfiguration(Configuration configuration) {
    }

    @Override
    public void setCurrentCategory(Category category) {
    }

    @Override
    public void setItems(List<Item> filteredItems, Interval dateInterval) {
    }
}
