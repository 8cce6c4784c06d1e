/*
 * ViewPager whose touch interception catches ArrayIndexOutOfBoundsException and
 * IllegalArgumentException thrown by the base class and logs them.
 */
package net.zenritra.twitter.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

import net.zenritra.twitter.utils.Logger;

public class HackyViewPager extends ViewPager {
    public HackyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (ArrayIndexOutOfBoundsException | IllegalArgumentException e) {
            Logger.log(e);
            // Reporting the event as not intercepted leaves it to the child views.
            return false;
        }
    }
}
