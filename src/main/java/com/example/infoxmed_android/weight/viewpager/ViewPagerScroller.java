/*
 * Supplies a Scroller whose every scroll lasts mScrollDuration milliseconds, and installs it into
 * a ViewPager by reflection. Call initViewPagerScroll once per pager; setScrollDuration may follow
 * at any time and applies to the next scroll that starts.
 */
package com.example.infoxmed_android.weight.viewpager;

import android.content.Context;
import android.widget.Scroller;

import androidx.viewpager.widget.ViewPager;

import java.lang.reflect.Field;

/**
 * A Scroller with a fixed duration for every scroll, put into a ViewPager so that page changes
 * slide at that speed.
 */
public class ViewPagerScroller extends Scroller {
    /**
     * 2000 ms until setScrollDuration changes it.
     */
    private int mScrollDuration = 2000;

    public ViewPagerScroller(Context context) {
        super(context);
    }

    public void setScrollDuration(int duration) {
        this.mScrollDuration = duration;
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy) {
        super.startScroll(startX, startY, dx, dy, mScrollDuration);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        // The requested duration is ignored, so even a short animation asked for by the pager
        // takes mScrollDuration.
        super.startScroll(startX, startY, dx, dy, mScrollDuration);
    }

    /**
     * Replaces the ViewPager's private mScroller with this one.
     */
    public void initViewPagerScroll(ViewPager viewPager) {
        try {
            Field mScroller = ViewPager.class.getDeclaredField("mScroller");
            mScroller.setAccessible(true);
            mScroller.set(viewPager, this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
