/*
 * Horizontal scroll view whose scrolling can be switched off. While scrollable is false, both
 * touch hooks return false without calling the base class, so the view neither takes touches from
 * its children nor scrolls.
 */
package net.zenritra.twitter.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

public class LockableHorizontalScrollView extends HorizontalScrollView {
    private boolean scrollable = true;

    public LockableHorizontalScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LockableHorizontalScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return scrollable && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return scrollable && super.onTouchEvent(ev);
    }

    /**
     * Takes effect from the next touch event. Scrolling is on by default.
     */
    public void setScrollable(boolean scrollable) {
        this.scrollable = scrollable;
    }
}
