/*
 * Applies one tab-strip look: tabs stretched across the row, indicator and selected label in one
 * shared color, other labels dark gray.
 */
package com.jalnevel.sale.event;

import android.content.Context;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import com.jalnevel.sale.widget.PagerSlidingTabStrip;

/**
 * The common look of the tab rows above the tabbed screens' pagers.
 */
public class TabStripStyler {

    public static void applyTabStripStyle(Context context, PagerSlidingTabStrip tabs, DisplayMetrics dm) {
        tabs.setShouldExpand(true);
        // dp and sp are turned into pixels with dm, so 3dp at density 2 gives 6 pixels; the int
        // cast drops any fraction.
        tabs.setIndicatorHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, dm));
        tabs.setTextSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, dm));
        tabs.setIndicatorColor(Color.parseColor("#1E88E5"));
        tabs.setSelectedTextColor(Color.parseColor("#1E88E5"));
        tabs.setTextColor(Color.DKGRAY);
    }
}
