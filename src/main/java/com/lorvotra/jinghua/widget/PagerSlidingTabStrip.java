/*
 * Draws a horizontally scrollable row of tab TextViews built from a ViewPager's adapter, plus an
 * underline, a sliding indicator and dividers, in onDraw. setViewPager builds one tab per page and
 * registers a listener. Scroll callbacks store the page and its offset and redraw the indicator.
 * Page selection and every style setter go through updateTabStyles, which restyles all existing
 * tabs. The indicator position depends on mTabs holding the tabs in page order.
 */
package com.lorvotra.jinghua.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of tabs, one per page of a ViewPager (titles from getPageTitle). Tapping a tab selects
 * its page; an indicator under the tabs follows the pager as it scrolls, and the current tab's
 * text takes the selected colour.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

    /**
     * This is the only child of the scroll view, with one tab per page in page order; onDraw looks
     * tabs up by page index.
     */
    private final LinearLayout mTabs;
    private final Paint mPaint = new Paint();
    private ViewPager mPager;
    /**
     * The latest page and the fraction (0 up to but not including 1) scrolled toward the next
     * page, both from onPageScrolled; onDraw interpolates the indicator between them.
     */
    private int mScrollPosition;
    private float mScrollOffset;

    private boolean mShouldExpand;
    private int mIndicatorColor = 0xFF666666;
    private int mUnderlineColor = 0x1A000000;
    private int mDividerColor = 0x1A000000;
    private int mTextColor = 0xFF666666;
    private int mSelectedTextColor = 0xFF666666;
    private int mIndicatorHeight;
    private int mUnderlineHeight;
    private int mDividerWidth;
    private int mTabPadding;
    private int mTextSize;
    private int mTabBackground;

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Stretches mTabs to the full width when the tabs are narrower, so expanded tabs have
        // width to share.
        setFillViewport(true);
        // HorizontalScrollView skips onDraw by default, so without this the underline, indicator
        // and dividers would not be painted.
        setWillNotDraw(false);
        mTabs = new LinearLayout(context);
        addView(mTabs, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        float density = getResources().getDisplayMetrics().density;
        // Sizes are converted from dp to px. For example, at density 2 the indicator is 16 px, the
        // underline 4 px and the tab padding 48 px.
        mIndicatorHeight = (int) (8 * density);
        mUnderlineHeight = (int) (2 * density);
        // This is kept at 1 px or more, so dividers still show when density is below 1.
        mDividerWidth = Math.max(1, (int) density);
        mTabPadding = (int) (24 * density);
        // scaledDensity makes the text follow the user's font-scale setting.
        mTextSize = (int) (12 * getResources().getDisplayMetrics().scaledDensity);
    }

    /**
     * The pager's adapter must already be set: tabs are built once from its count and titles. Each
     * call adds another page-change listener to pager.
     */
    public void setViewPager(ViewPager pager) {
        mPager = pager;
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                mScrollPosition = position;
                mScrollOffset = positionOffset;
                invalidate();
            }

            @Override
            public void onPageSelected(int position) {
                updateTabStyles();
            }
        });
        // Drops tabs from an earlier call before rebuilding.
        mTabs.removeAllViews();
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            // This final copy gives each click listener its own page index.
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(pager.getAdapter().getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setSingleLine();
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mPager.setCurrentItem(position);
                }
            });
            mTabs.addView(tab);
        }
        // Places the indicator on the current page before any scroll callback arrives.
        mScrollPosition = pager.getCurrentItem();
        updateTabStyles();
    }

    /**
     * Restyles every existing tab, so a setter that calls this also changes tabs that already
     * exist. With no tabs yet it only invalidates, so setters can run before setViewPager.
     */
    private void updateTabStyles() {
        for (int i = 0; i < mTabs.getChildCount(); i++) {
            TextView tab = (TextView) mTabs.getChildAt(i);
            // When expanded, each tab gets width 0 and weight 1, so the tabs split the row
            // equally. Otherwise each tab is as wide as its text plus padding.
            tab.setLayoutParams(mShouldExpand
                    ? new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f)
                    : new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
            tab.setPadding(mTabPadding, 0, mTabPadding, 0);
            tab.setBackgroundResource(mTabBackground);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);
            // Runs on every onPageSelected, so only the current page's tab has the selected
            // colour.
            tab.setTextColor(i == mPager.getCurrentItem() ? mSelectedTextColor : mTextColor);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = mTabs.getChildCount();
        if (count == 0) {
            return;
        }
        int height = getHeight();
        mPaint.setColor(mUnderlineColor);
        // The underline spans the whole tab row, which can be wider than the visible strip.
        canvas.drawRect(0, height - mUnderlineHeight, mTabs.getWidth(), height, mPaint);

        View current = mTabs.getChildAt(mScrollPosition);
        float left = current.getLeft();
        float right = current.getRight();
        // Between pages the indicator slides toward the next tab. For example, tab 0 at 0–100 and
        // tab 1 at 100–250 with offset 0.5 give left 50 and right 175. The last tab has no next
        // tab, so it is drawn as is.
        if (mScrollOffset > 0f && mScrollPosition < count - 1) {
            View next = mTabs.getChildAt(mScrollPosition + 1);
            left += (next.getLeft() - left) * mScrollOffset;
            right += (next.getRight() - right) * mScrollOffset;
        }
        mPaint.setColor(mIndicatorColor);
        // The indicator is drawn after the underline, so it covers the underline at the bottom
        // edge.
        canvas.drawRect(left, height - mIndicatorHeight, right, height, mPaint);

        mPaint.setColor(mDividerColor);
        // Dividers sit at the right edge of each tab except the last and cover the middle half of
        // the height.
        for (int i = 0; i < count - 1; i++) {
            View tab = mTabs.getChildAt(i);
            canvas.drawRect(tab.getRight(), height / 4, tab.getRight() + mDividerWidth,
                    height * 3 / 4, mPaint);
        }
    }

    public void setShouldExpand(boolean shouldExpand) {
        mShouldExpand = shouldExpand;
        updateTabStyles();
    }

    public void setDividerColor(int color) {
        mDividerColor = color;
        invalidate();
    }

    public void setUnderlineHeight(int px) {
        mUnderlineHeight = px;
        invalidate();
    }

    public void setIndicatorHeight(int px) {
        mIndicatorHeight = px;
        invalidate();
    }

    public void setTextSize(int px) {
        mTextSize = px;
        updateTabStyles();
    }

    public void setIndicatorColor(int color) {
        mIndicatorColor = color;
        invalidate();
    }

    public void setSelectedTextColor(int color) {
        mSelectedTextColor = color;
        updateTabStyles();
    }

    /** Background resource of each tab; 0 for none. */
    public void setTabBackground(int resId) {
        mTabBackground = resId;
        updateTabStyles();
    }
}
