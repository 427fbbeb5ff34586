/*
 * Scrolling strip of TextView tabs bound to a ViewPager. setViewPager registers a page-change
 * listener and builds one tab per adapter page through notifyDataSetChanged. Scroll callbacks keep
 * currentPosition and currentPositionOffset, which onDraw uses to slide the indicator bar between
 * neighbouring tabs. Page selection recolours the tabs and scrolls the strip to the chosen one.
 * notifyDataSetChanged reads the pager and its adapter without null checks, so setViewPager must
 * come after the pager has an adapter.
 */
package com.jalnevel.sale.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Row of tab titles above a ViewPager, one per page title of its adapter. Tapping a tab shows
 * its page, and a bar under the current tab follows the pager as it scrolls.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {
    private LinearLayout tabsContainer;
    private ViewPager pager;
    /**
     * Index of the page at the left of the current scroll, as ViewPager reports it.
     */
    private int currentPosition;
    /**
     * Fraction of the way from currentPosition toward the next page, 0 when settled.
     */
    private float currentPositionOffset;
    private Paint indicatorPaint = new Paint();
    private int indicatorHeight;
    private int textSize;
    private int textColor = Color.DKGRAY;
    private int selectedTextColor = Color.BLACK;
    private boolean shouldExpand = true;

    public PagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Stretches the tab container to the strip's width so weighted tabs can share the full
        // width when they fit.
        setFillViewport(true);
        // A ViewGroup skips onDraw by default; without this the indicator bar would never be
        // drawn.
        setWillNotDraw(false);
        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        indicatorPaint.setColor(Color.BLACK);
        // 3 dp converted to pixels for the current screen density.
        indicatorHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics());
        // 14 sp in pixels; the same value is later reused as the horizontal tab padding.
        textSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics());
    }

    public void setViewPager(ViewPager pager) {
        this.pager = pager;
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                currentPosition = position;
                currentPositionOffset = positionOffset;
                // Redraws on every scroll frame so the bar follows the finger.
                invalidate();
            }

            @Override
            public void onPageSelected(int position) {
                currentPosition = position;
                currentPositionOffset = 0;
                updateTabStyles();
                View tab = tabsContainer.getChildAt(position);
                // Brings the selected tab's left edge to the strip's left edge, which the scroll
                // view clamps to its range; a missing tab scrolls back to 0.
                smoothScrollTo(tab == null ? 0 : tab.getLeft(), 0);
                invalidate();
            }
        });
        notifyDataSetChanged();
    }

    /**
     * Rebuilds the tabs from the pager adapter's page titles.
     */
    public void notifyDataSetChanged() {
        // Clears the old tabs first, so repeated calls rebuild the row rather than append to it.
        tabsContainer.removeAllViews();
        PagerAdapter adapter = pager.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Final copy captured by the click listener so each tab opens its own page, not the
            // last loop value.
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setSingleLine();
            // Padding equals the text size in pixels; at a scaled density of 2, 14 sp gives 28 px
            // on each side.
            int padding = textSize;
            tab.setPadding(padding, 0, padding, 0);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    pager.setCurrentItem(position);
                }
            });
            // When expanding, width 0 with weight 1 splits the strip evenly. Otherwise each tab
            // wraps its text, and the strip scrolls when the tabs overflow.
            tabsContainer.addView(tab, shouldExpand
                    ? new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f)
                    : new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        }
        // Syncs the bar to the pager's current page before any scroll callback has arrived.
        currentPosition = pager.getCurrentItem();
        updateTabStyles();
    }

    private void updateTabStyles() {
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            TextView tab = (TextView) tabsContainer.getChildAt(i);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            // The highlight follows pager.getCurrentItem(), not currentPosition, so it changes
            // only when a page is selected, not mid-scroll.
            tab.setTextColor(i == pager.getCurrentItem() ? selectedTextColor : textColor);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        View current = tabsContainer.getChildAt(currentPosition);
        if (current == null) {
            return;
        }
        float left = current.getLeft();
        float right = current.getRight();
        View next = tabsContainer.getChildAt(currentPosition + 1);
        // While the pager scrolls, the bar slides toward the next tab.
        if (next != null && currentPositionOffset > 0f) {
            // Tab at left 0 and next tab at left 200 with offset 0.25 gives left 0 + 200 × 0.25 =
            // 50; right moves the same way.
            left += (next.getLeft() - left) * currentPositionOffset;
            right += (next.getRight() - right) * currentPositionOffset;
        }
        int height = getHeight();
        // The bar spans the bottom indicatorHeight pixels of the strip.
        canvas.drawRect(left, height - indicatorHeight, right, height, indicatorPaint);
    }

    public void setIndicatorColor(int color) {
        indicatorPaint.setColor(color);
        invalidate();
    }

    public void setIndicatorHeight(int px) {
        indicatorHeight = px;
        invalidate();
    }

    /**
     * Restyles the existing tabs' text, but their padding keeps the old size until
     * notifyDataSetChanged rebuilds them.
     */
    public void setTextSize(int px) {
        textSize = px;
        updateTabStyles();
    }

    public void setTextColor(int color) {
        textColor = color;
        updateTabStyles();
    }

    public void setSelectedTextColor(int color) {
        selectedTextColor = color;
        updateTabStyles();
    }

    public void setShouldExpand(boolean shouldExpand) {
        this.shouldExpand = shouldExpand;
        // Before a pager is attached the flag is only stored and takes effect at the first build.
        if (pager != null) {
            notifyDataSetChanged();
        }
    }
}
