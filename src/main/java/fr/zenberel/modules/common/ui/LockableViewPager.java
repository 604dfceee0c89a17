/*
 * ViewPager that ignores user swipes while it is locked: both touch handlers answer false without
 * passing the event on, while setCurrentItem still changes pages.
 */
package fr.zenberel.modules.common.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * ViewPager whose swipe can be turned off, leaving page changes to setCurrentItem only.
 */
public class LockableViewPager extends ViewPager {

    /**
     * False by default, so the pager swipes normally until setSwipeLocked(true) is called.
     */
    private boolean swipeLocked;

    public LockableViewPager(Context context) {
        super(context);
    }

    public LockableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSwipeLocked(boolean swipeLocked) {
        this.swipeLocked = swipeLocked;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // When locked, super is never reached, so the pager neither consumes nor tracks the
        // gesture; the same holds for interception below.
        return !swipeLocked && super.onTouchEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return !swipeLocked && super.onInterceptTouchEvent(event);
    }
}
