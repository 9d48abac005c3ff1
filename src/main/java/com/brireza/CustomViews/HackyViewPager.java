/*
 * A ViewPager whose paging can be switched off. Once setLocked(true) is called, both touch hooks
 * return false, so the pager neither intercepts nor handles gestures. An IllegalArgumentException
 * thrown by the superclass while intercepting is printed and treated as not intercepting.
 */
package com.brireza.CustomViews;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class HackyViewPager extends ViewPager {

    private boolean locked = false;

    public HackyViewPager(Context context) {
        super(context);
    }

    public HackyViewPager(Context context, AttributeSet attr) {
        super(context, attr);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // When locked, touches pass through to the children unclaimed.
        if (locked) return false;
        try {
            return super.onInterceptTouchEvent(ev);

        } catch (IllegalArgumentException ex) {
            ex.printStackTrace();
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (locked) return false;
        return super.onTouchEvent(ev);
    }

    public void setLocked(boolean lock){
        this.locked = lock;
    }
}
