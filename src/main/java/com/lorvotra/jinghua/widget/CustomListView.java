/*
 * Drives the header with a four-state machine fed by touch moves and the footer with the
 * mLoadingMore and mLoadMoreAble flags; the header is hidden by a negative top padding equal to
 * its height and revealed by raising that padding. The list starts refresh and load-more itself,
 * and the owner must end them with onRefreshComplete and onLoadMoreComplete, because REFRESHING
 * blocks pull tracking and load-more, and mLoadingMore blocks further loads.
 */
package com.lorvotra.jinghua.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lorvotra.jinghua.R;

/**
 * ListView with a pull-to-refresh header and a load-more footer. Pulling the header down by more
 * than its height (after RATIO) and releasing calls onRefresh; the footer, added by
 * setOnLoadMoreListener only, calls onLoadMore when the list stops at the bottom or the footer is
 * tapped. A scroll listener set from outside still gets every scroll event.
 */
public class CustomListView extends ListView implements AbsListView.OnScrollListener {

    /**
     * Nested aliases with no members of their own; the setters take the package-level types, so
     * either form is accepted.
     */
    public interface OnRefreshListener extends com.lorvotra.jinghua.widget.OnRefreshListener {
    }

    public interface OnLoadMoreListener extends com.lorvotra.jinghua.widget.OnLoadMoreListener {
    }

    private static final int DONE = 0;
    private static final int PULL = 1;
    private static final int RELEASE = 2;
    private static final int REFRESHING = 3;
    /** Finger distance per pixel of header shown. */
    private static final int RATIO = 2;

    private View mHeader;
    private TextView mHeaderText;
    private ProgressBar mHeaderProgress;
    /**
     * Taken from a dimension resource, so it is known from construction on, before any layout.
     */
    private int mHeaderHeight;
    private int mState = DONE;
    /**
     * Touch y where pull tracking began, or -1 while the list was not at the top.
     */
    private int mStartY = -1;

    private View mFooter;
    private TextView mFooterText;
    private ProgressBar mFooterProgress;
    private boolean mLoadingMore;
    /**
     * Clear it to show the no-more text and stop loadMore, then call updateFooter, which reads it.
     */
    protected boolean mLoadMoreAble = true;

    private com.lorvotra.jinghua.widget.OnRefreshListener mRefreshListener;
    private com.lorvotra.jinghua.widget.OnLoadMoreListener mLoadMoreListener;
    /**
     * Outside scroll listener; the list itself stays registered with AbsListView and forwards each
     * event to it.
     */
    private OnScrollListener mScrollListener;

    public CustomListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mHeader = inflate(context, R.layout.widget_list_status, null);
        mHeaderText = (TextView) mHeader.findViewById(R.id.widget_status_text);
        mHeaderProgress = (ProgressBar) mHeader.findViewById(R.id.widget_status_progress);
        mHeaderHeight = getResources().getDimensionPixelSize(R.dimen.widget_list_status_height);
        // Added as not selectable, and it occupies position 0 of the list.
        addHeaderView(mHeader, null, false);
        // Starts hidden: DONE sets the top padding to minus the header height.
        setHeaderState(DONE);
        // Calls super directly because the override below only stores an outside listener.
        super.setOnScrollListener(this);
    }

    public void setOnRefreshListener(com.lorvotra.jinghua.widget.OnRefreshListener listener) {
        mRefreshListener = listener;
    }

    public void setOnLoadMoreListener(com.lorvotra.jinghua.widget.OnLoadMoreListener listener) {
        mLoadMoreListener = listener;
        // Only the first call creates the footer; later calls just swap the listener.
        if (mFooter == null) {
            mFooter = inflate(getContext(), R.layout.widget_list_status, null);
            mFooterText = (TextView) mFooter.findViewById(R.id.widget_status_text);
            mFooterProgress = (ProgressBar) mFooter.findViewById(R.id.widget_status_progress);
            mFooter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap goes through the same guards as reaching the bottom.
                    loadMore();
                }
            });
            addFooterView(mFooter, null, false);
            updateFooter();
        }
    }

    /** Removes the list's own load-more footer; load-more stops with it. */
    public void removeFooterView() {
        if (mFooter != null) {
            // Calls ListView's one-argument removeFooterView; this no-argument method is a
            // separate overload.
            removeFooterView(mFooter);
            mFooter = null;
        }
        // With the footer gone, setOnLoadMoreListener must be called again to get a new one.
        mLoadMoreListener = null;
    }

    /** Shows the header in its refreshing state. */
    public void onRefreshing() {
        setHeaderState(REFRESHING);
    }

    /** Hides the header again, after a refresh that succeeded or failed. */
    public void onRefreshComplete() {
        setHeaderState(DONE);
    }

    public void onLoadingMore() {
        mLoadingMore = true;
        updateFooter();
    }

    public void onLoadMoreComplete() {
        mLoadingMore = false;
        updateFooter();
    }

    @Override
    public void setOnScrollListener(OnScrollListener l) {
        // The list's own registration stays in place, so load-more detection keeps working.
        mScrollListener = l;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (mScrollListener != null) {
            mScrollListener.onScrollStateChanged(view, scrollState);
        }
        // getCount includes header and footer, so this fires when the list settles with the footer
        // as last visible row, and also after any scroll of a list short enough to show
        // everything.
        if (scrollState == SCROLL_STATE_IDLE && getLastVisiblePosition() == getCount() - 1) {
            loadMore();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
            int totalItemCount) {
        if (mScrollListener != null) {
            mScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Pull tracking is off without a refresh listener and during a refresh; the event still
        // reaches super below.
        if (mRefreshListener != null && mState != REFRESHING) {
            int y = (int) ev.getY();
            switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A press starts tracking only while position 0, the header, is visible.
                mStartY = getFirstVisiblePosition() == 0 ? y : -1;
                break;
            case MotionEvent.ACTION_MOVE:
                // If the press began lower in the list, tracking starts once it scrolls to the
                // top.
                if (mStartY < 0 && getFirstVisiblePosition() == 0) {
                    mStartY = y;
                }
                // Pull in header pixels: with a 60 px header, a 100 px finger move gives 50 (PULL,
                // padding -10) and 130 px gives 65 (RELEASE, padding 5).
                int pulled = mStartY < 0 ? 0 : (y - mStartY) / RATIO;
                if (pulled > 0) {
                    setHeaderState(pulled >= mHeaderHeight ? RELEASE : PULL);
                    mHeader.setPadding(0, pulled - mHeaderHeight, 0, 0);
                } else if (mState != DONE) {
                    setHeaderState(DONE);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A CANCEL never refreshes, even past the threshold; it just hides the header.
                if (mState == RELEASE && ev.getActionMasked() == MotionEvent.ACTION_UP) {
                    // The header shows first, with padding 0, then the owner is called.
                    onRefreshing();
                    mRefreshListener.onRefresh();
                } else if (mState != DONE) {
                    setHeaderState(DONE);
                }
                mStartY = -1;
                break;
            }
        }
        return super.onTouchEvent(ev);
    }

    /**
     * Sets text and progress for every state, but padding only for DONE and REFRESHING; PULL and
     * RELEASE padding comes from the touch handler.
     */
    private void setHeaderState(int state) {
        mState = state;
        mHeaderProgress.setVisibility(state == REFRESHING ? View.VISIBLE : View.GONE);
        mHeaderText.setText(state == RELEASE ? R.string.widget_release_to_refresh
                : state == REFRESHING ? R.string.widget_refreshing : R.string.widget_pull_to_refresh);
        if (state == REFRESHING) {
            mHeader.setPadding(0, 0, 0, 0);
        } else if (state == DONE) {
            mHeader.setPadding(0, -mHeaderHeight, 0, 0);
        }
    }

    private void loadMore() {
        // All five must hold, so a call while loading, refreshing, exhausted or without a footer
        // does nothing.
        if (mFooter != null && mLoadMoreListener != null && mLoadMoreAble && !mLoadingMore
                && mState != REFRESHING) {
            // The flag is set before the callback, so an onLoadMoreComplete made inside the
            // listener leaves the list idle.
            onLoadingMore();
            mLoadMoreListener.onLoadMore();
        }
    }

    protected void updateFooter() {
        // Loading wins over the other two texts; the no-more text shows only once mLoadMoreAble is
        // false.
        updateFooter(mLoadingMore ? R.string.load_more_ing
                : mLoadMoreAble ? R.string.load_more : R.string.widget_no_more);
    }

    protected void updateFooter(int text) {
        // Does nothing before setOnLoadMoreListener has created the footer or after
        // removeFooterView.
        if (mFooter != null) {
            mFooterProgress.setVisibility(mLoadingMore ? View.VISIBLE : View.GONE);
            mFooterText.setText(text);
        }
    }
}
