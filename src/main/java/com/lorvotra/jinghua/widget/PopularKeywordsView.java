/*
 * Flows its children left to right in rows. layoutRows does one pass over the children: onMeasure
 * calls it to get the height, and onLayout calls it again to place them. Both passes must match,
 * since both use the same measured sizes and width.
 */
package com.lorvotra.jinghua.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays its children (the hot-keyword buttons) out left to right, starting a new row when the
 * next one does not fit.
 */
public class PopularKeywordsView extends ViewGroup {

    private final int mSpacing;

    public PopularKeywordsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mSpacing = (int) (8 * getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // An unspecified width means no wrapping limit, so all children go on one row.
        int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? Integer.MAX_VALUE : MeasureSpec.getSize(widthMeasureSpec);
        // Children may be no wider than the given width spec, but they choose their own height.
        measureChildren(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        int height = layoutRows(width, false);
        // An unbounded width is reported as 0 instead of MAX_VALUE.
        setMeasuredDimension(resolveSize(width == Integer.MAX_VALUE ? 0 : width, widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        layoutRows(r - l, true);
    }

    /** Places the children in rows within width (when layout is set); returns the total height. */
    private int layoutRows(int width, boolean layout) {
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int rowHeight = 0;
        int right = width - getPaddingRight();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            // A row wraps only when it already has a child, so a child wider than the row still
            // gets a row of its own. For example, at density 2 (spacing 16) with width 300 and no
            // padding, children 120 wide land at x 0 and 136, and the third wraps because 272 +
            // 120 > 300.
            if (x > getPaddingLeft() && x + w > right) {
                x = getPaddingLeft();
                y += rowHeight + mSpacing;
                rowHeight = 0;
            }
            if (layout) {
                child.layout(x, y, x + w, y + h);
            }
            x += w + mSpacing;
            rowHeight = Math.max(rowHeight, h);
        }
        // The total height includes the last row and the bottom padding; with no visible children
        // it is just the vertical padding.
        return y + rowHeight + getPaddingBottom();
    }
}
