/*
 * Gates a ViewPager's own touch handling behind pagingEnabled, which starts true. While it is
 * false, both touch overrides return false without reaching ViewPager, so the pager neither drags
 * nor intercepts gestures, and its children get every touch.
 */
package com.torverio;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * ViewPager whose swiping between pages can be turned off with setPagingEnabled(false).
 */
public class rcViewPager extends ViewPager {
    private boolean pagingEnabled = true;

    public rcViewPager(Context context) {
        super(context);
    }

    public rcViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPagingEnabled(boolean enabled) {
        pagingEnabled = enabled;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Short-circuit: with paging off, ViewPager never sees the event.
        return pagingEnabled && super.onTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return pagingEnabled && super.onInterceptTouchEvent(ev);
    }
}
