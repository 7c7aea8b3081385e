/*
 * Builds one TextView tab per page of a ViewPager's adapter inside an inner LinearLayout strip,
 * and keeps the strip's underline and scroll position in step with the pager. setViewPager clears
 * the strip, registers a page-change listener and fills the strip. Each scroll or selection
 * callback updates the strip's position and offset, which its onDraw uses to slide the underline
 * between two tabs, and scrolls that tab toward the centre. A tab click sets the pager's current
 * item, which comes back through the same listener.
 */
package com.dralatro.oneononetutor.view;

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
 * A scrolling strip of tabs, one per page of a ViewPager, titled by the adapter's page titles. A
 * tab click shows its page; the selected tab is underlined and scrolled into view as the pager
 * moves.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    private static final int TAB_PADDING_DIP = 16;
    private static final int TAB_TEXT_SIZE_SP = 14;
    private static final int INDICATOR_HEIGHT_DIP = 3;

    /**
     * The only child of this scroll view; tabs are added in adapter order, so a child's index
     * equals its page position.
     */
    private final TabStrip mTabStrip;
    private ViewPager mViewPager;

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setHorizontalScrollBarEnabled(false);
        // Fill viewport stretches the strip to the scroll view's width when the tabs together are
        // narrower, so the row is never shorter than the view.
        setFillViewport(true);
        mTabStrip = new TabStrip(context);
        addView(mTabStrip, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    /**
     * Colours of the underline, used in turn by tab position.
     */
    public void setSelectedIndicatorColors(int... colors) {
        // The array is kept as passed. TabStrip.onDraw picks colors[position % length], so with
        // two colours page 3 uses the second; an empty array hides the underline.
        mTabStrip.indicatorColors = colors;
        mTabStrip.invalidate();
    }

    public void setViewPager(ViewPager viewPager) {
        // Old tabs are dropped before the new pager is stored; with a null pager the strip stays
        // empty.
        mTabStrip.removeAllViews();
        mViewPager = viewPager;
        if (viewPager != null) {
            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    // positionOffset is the fraction, from 0 to 1, of the way from page position
                    // to position + 1 during a swipe; both the underline and the scroll follow it.
                    mTabStrip.onPageScrolled(position, positionOffset);
                    scrollToTab(position, positionOffset);
                }

                @Override
                public void onPageSelected(int position) {
                    // A selection, whether from a tab click or setCurrentItem, snaps the underline
                    // and scroll onto the chosen tab with zero offset.
                    mTabStrip.onPageScrolled(position, 0f);
                    scrollToTab(position, 0f);
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });
            // Runs after the listener is added; populateTabStrip also marks the current item, so
            // the underline is placed before any scroll event arrives.
            populateTabStrip();
        }
    }

    private void populateTabStrip() {
        PagerAdapter adapter = mViewPager.getAdapter();
        // With no adapter the strip stays empty.
        if (adapter == null) {
            return;
        }
        // 16 dp is converted to pixels once and used on all four sides of each tab; at density 2.0
        // that is 32 px.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, TAB_PADDING_DIP,
                getResources().getDisplayMetrics());
        for (int i = 0; i < adapter.getCount(); i++) {
            TextView tab = new TextView(getContext());
            tab.setGravity(Gravity.CENTER);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, TAB_TEXT_SIZE_SP);
            tab.setTextColor(Color.WHITE);
            tab.setPadding(padding, padding, padding, padding);
            tab.setText(adapter.getPageTitle(i));
            // A final copy of i, so each click listener keeps its own page index.
            final int position = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mViewPager.setCurrentItem(position);
                }
            });
            mTabStrip.addView(tab);
        }
        // Points the underline at the pager's current page; it is drawn once the strip is laid
        // out.
        mTabStrip.onPageScrolled(mViewPager.getCurrentItem(), 0f);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mViewPager != null) {
            scrollToTab(mViewPager.getCurrentItem(), 0f);
        }
    }

    private void scrollToTab(int position, float offset) {
        View tab = mTabStrip.getChildAt(position);
        if (tab != null) {
            // Centres the tab, shifted by the swipe fraction of its own width: a tab at left 300
            // and width 100 in a 400-wide view with offset 0.5 gives 300 + 50 - 150 = 200.
            int target = tab.getLeft() + (int) (offset * tab.getWidth()) - (getWidth() - tab.getWidth()) / 2;
            // Negative targets, for tabs near the start, are clamped to 0;
            // HorizontalScrollView.scrollTo also clamps at the far end.
            scrollTo(Math.max(0, target), 0);
        }
    }

    /**
     * The row of tabs; it draws the underline under the selected one, sliding with the pager.
     */
    private static class TabStrip extends LinearLayout {
        private final Paint mPaint = new Paint();
        private final int mIndicatorHeight;
        /**
         * Package-private so the outer class can replace it; the default is a single white colour.
         */
        int[] indicatorColors = {Color.WHITE};
        private int mSelectedPosition;
        private float mSelectionOffset;

        TabStrip(Context context) {
            super(context);
            // LinearLayout skips onDraw by default; without this call the underline would never be
            // drawn.
            setWillNotDraw(false);
            // Underline height of 3 dp, converted to pixels once at construction.
            mIndicatorHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, INDICATOR_HEIGHT_DIP,
                    context.getResources().getDisplayMetrics());
        }

        void onPageScrolled(int position, float offset) {
            mSelectedPosition = position;
            mSelectionOffset = offset;
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            // A position with no tab, such as 0 before any tab is added, draws nothing.
            View selected = getChildAt(mSelectedPosition);
            if (selected == null || indicatorColors == null || indicatorColors.length == 0) {
                return;
            }
            int left = selected.getLeft();
            int right = selected.getRight();
            View next = getChildAt(mSelectedPosition + 1);
            // Between two tabs the edges are linear blends: with offset 0.25, a left edge of 0 and
            // a next left edge of 100 give 25. On the last tab there is no next child, so the
            // underline stays put.
            if (mSelectionOffset > 0f && next != null) {
                left = (int) (mSelectionOffset * next.getLeft() + (1f - mSelectionOffset) * left);
                right = (int) (mSelectionOffset * next.getRight() + (1f - mSelectionOffset) * right);
            }
            mPaint.setColor(indicatorColors[mSelectedPosition % indicatorColors.length]);
            // A bar along the strip's bottom edge, mIndicatorHeight pixels tall.
            canvas.drawRect(left, getHeight() - mIndicatorHeight, right, getHeight(), mPaint);
        }
    }
}
