/*
 * Turns a horizontal RecyclerView into a carousel that moves by itself. A PagerSnapHelper snaps
 * every scroll to one page. A runnable posted on the RecyclerView advances one page every
 * FLIP_DELAY while the tile is attached to a window, and jumps back to the first page after the
 * last. The dots are resized from the adapter count when the adapter is set or reports onChanged,
 * and recoloured when a scroll settles. Single taps are watched alongside the RecyclerView's own
 * touch handling and forwarded as clicks on the whole tile.
 */
package fr.zenberel.modules.common.widget;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import fr.zenberel.modules.common.R;

/**
 * Tile whose content is a horizontal carousel of pages supplied by a
 * {@link BaseWidgetRecyclerAdapter}. Pages turn by themselves while the tile is on screen, and an
 * optional row of dots (view id indicator) shows the current page. A tap on a page is a tap on the
 * tile.
 */
public class FlippingWidgetView extends BaseWidgetView {

    /**
     * Milliseconds between automatic page turns, and also the first wait after the tile is
     * attached.
     */
    private static final long FLIP_DELAY = 5000L;

    private final RecyclerView flipper;
    private final LinearLayout indicator;
    private final LinearLayoutManager layoutManager;

    private final Runnable flipRunnable = new Runnable() {
        @Override
        public void run() {
            RecyclerView.Adapter<?> adapter = flipper.getAdapter();
            // With zero or one page nothing turns, but the runnable still reschedules itself
            // below, so flipping starts once more pages arrive.
            if (adapter != null && adapter.getItemCount() > 1) {
                // Example: on the last of 3 pages, (2 + 1) % 3 = 0, so the carousel wraps around
                // to the first page.
                int next = (getCurrentPosition() + 1) % adapter.getItemCount();
                if (next == 0) {
                    // Wrapping jumps straight to the first page rather than animating back across
                    // every page, and the dots are refreshed here instead of waiting for a scroll
                    // to settle.
                    flipper.scrollToPosition(0);
                    updateIndicator();
                } else {
                    // The smooth scroll ends in SCROLL_STATE_IDLE, whose listener recolours the
                    // dots.
                    flipper.smoothScrollToPosition(next);
                }
            }
            // Reschedules on every run; only the removeCallbacks calls in the attach listener end
            // the loop.
            flipper.postDelayed(this, FLIP_DELAY);
        }
    };

    /**
     * Uses the default flipper layout, without page indicator.
     */
    public FlippingWidgetView(ViewGroup parent, WidgetHolder widgetHolder) {
        this(parent, widgetHolder, R.layout.lp_common_widget_flipper);
    }

    /**
     * The holder is given to the view by init(WidgetHolder), as for every widget view.
     *
     * @param layoutId layout holding a RecyclerView with id flipper, and optionally a
     *                 LinearLayout with id indicator
     */
    public FlippingWidgetView(ViewGroup parent, WidgetHolder widgetHolder, int layoutId) {
        super(parent, layoutId);
        // Every layout must contain flipper; indicator may be missing, and updateIndicator then
        // returns at once.
        flipper = itemView.findViewById(R.id.flipper);
        indicator = itemView.findViewById(R.id.indicator);

        // Not reversed, so the first visible position reported by this manager is the current
        // page.
        layoutManager = new LinearLayoutManager(parent.getContext(), LinearLayoutManager.HORIZONTAL, false);
        flipper.setLayoutManager(layoutManager);
        // Makes each drag or fling settle on a single page.
        new PagerSnapHelper().attachToRecyclerView(flipper);
        flipper.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                // Recolours once per settled scroll rather than on every scrolled frame.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    updateIndicator();
                }
            }
        });

        // The RecyclerView consumes touches on its pages, so single taps are turned into
        // itemView.performClick() here.
        final GestureDetector tapDetector = new GestureDetector(parent.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                itemView.performClick();
                return true;
            }
        });
        flipper.addOnItemTouchListener(new RecyclerView.SimpleOnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(@NonNull RecyclerView recyclerView, @NonNull MotionEvent e) {
                // Only watches the gesture; scrolling stays with the RecyclerView.
                tapDetector.onTouchEvent(e);
                return false;
            }
        });

        itemView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                // Removing first keeps repeated attaches from queueing a second runnable, which
                // would double the flip rate.
                flipper.removeCallbacks(flipRunnable);
                flipper.postDelayed(flipRunnable, FLIP_DELAY);
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                // Stops flipping while off screen and breaks the self-rescheduling loop.
                flipper.removeCallbacks(flipRunnable);
            }
        });
    }

    /**
     * @return this view, so a factory can return the call
     */
    public BaseWidgetView setAdapter(BaseWidgetRecyclerAdapter<?, ?> adapter) {
        flipper.setAdapter(adapter);
        // Only onChanged is handled, which add triggers through notifyDataSetChanged; range
        // notifications leave the dots as they are.
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                updateIndicator();
            }
        });
        // Sizes the dots at once for items already in the adapter.
        updateIndicator();
        return this;
    }

    private int getCurrentPosition() {
        // Mid-scroll no page may be fully visible, so this falls back to the first partly visible
        // one; Math.max turns NO_POSITION (-1) into 0.
        int position = layoutManager.findFirstCompletelyVisibleItemPosition();
        if (position == RecyclerView.NO_POSITION) {
            position = layoutManager.findFirstVisibleItemPosition();
        }
        return Math.max(position, 0);
    }

    private void updateIndicator() {
        if (indicator == null) {
            return;
        }
        int count = flipper.getAdapter() != null ? flipper.getAdapter().getItemCount() : 0;
        // An empty or single-page adapter hides the dots.
        if (count < 2) {
            indicator.removeAllViews();
            indicator.setVisibility(View.GONE);
            return;
        }
        indicator.setVisibility(View.VISIBLE);
        int size = indicator.getResources().getDimensionPixelSize(R.dimen.lp_common_widget_indicator_size);
        int margin = indicator.getResources().getDimensionPixelSize(R.dimen.lp_common_widget_indicator_margin);
        // Existing dots are reused: going from 5 pages to 3 removes the last two dots, and going
        // up adds only the missing ones.
        while (indicator.getChildCount() > count) {
            indicator.removeViewAt(indicator.getChildCount() - 1);
        }
        while (indicator.getChildCount() < count) {
            View dot = new View(indicator.getContext());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            params.setMargins(margin, margin, margin, margin);
            // Each dot gets its own GradientDrawable, which the loop below casts and tints; a
            // shared drawable would give every dot one colour.
            GradientDrawable shape = new GradientDrawable();
            shape.setShape(GradientDrawable.OVAL);
            dot.setBackground(shape);
            indicator.addView(dot, params);
        }
        int current = getCurrentPosition();
        for (int i = 0; i < count; i++) {
            GradientDrawable shape = (GradientDrawable) indicator.getChildAt(i).getBackground();
            // The current page is opaque white and the others are white at alpha 0x80, about half.
            shape.setColor(i == current ? Color.WHITE : 0x80FFFFFF);
        }
    }
}
