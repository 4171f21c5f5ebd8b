/*
 * Shows the adapter's views as a horizontal carousel. It keeps only the current item and its
 * neighbours as children, lays them out one width apart, and slides between them by scrolling. A
 * sideways move past the touch slop starts a drag and asks the holding list (or the parent) not to
 * intercept; on release it snaps to a neighbour once more than a third of the width is scrolled.
 * Auto flow posts a main-looper runnable every mTimeSpan ms that advances the carousel and wraps
 * from the last item to 0; a drag or detach removes it. The indicator gets mSideBuffer dots, with
 * mCurrent modulo that count as the current one.
 */
package org.taptwo.android.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.Adapter;

import com.lorvotra.jinghua.widget.CustomListView;

/**
 * Stand-in for android-viewflow's ViewFlow (auto-flow variant), written from its callers:
 * a horizontal carousel of the adapter's views, moved by swipe and by a timer.
 * The side buffer is the real item count, shown by the indicator as that many dots.
 */
public class ViewFlow extends android.view.ViewGroup {

    private Adapter mAdapter;
    private int mCurrent;
    private int mSideBuffer = 1;
    private long mTimeSpan = 3000;
    private boolean mAutoFlow;
    private CircleFlowIndicator mIndicator;
    private CustomListView mListView;
    private ValueAnimator mAnim;
    private final int mTouchSlop;
    private float mDownX, mDownY, mLastX;
    private boolean mDragging;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Runnable mFlow = new Runnable() {
        @Override
        public void run() {
            if (mAdapter != null && mAdapter.getCount() > 1) {
                if (mCurrent + 1 < mAdapter.getCount()) {
                    snapTo(mCurrent + 1);
                } else {
                    setSelection(0);
                }
            }
            mHandler.postDelayed(this, mTimeSpan);
        }
    };

    public ViewFlow(Context context) {
        this(context, null);
    }

    public ViewFlow(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setAdapter(Adapter adapter) {
        mAdapter = adapter;
        setSelection(0);
    }

    public void setFlowIndicator(CircleFlowIndicator indicator) {
        mIndicator = indicator;
        updateIndicator();
    }

    public void setmSideBuffer(int sideBuffer) {
        mSideBuffer = sideBuffer;
        updateIndicator();
    }

    public void setTimeSpan(long timeSpan) {
        mTimeSpan = timeSpan;
    }

    /** Lets the carousel keep horizontal swipes from the list that holds it. */
    public void setListView(CustomListView listView) {
        mListView = listView;
    }

    public void startAutoFlowTimer() {
        mAutoFlow = true;
        mHandler.removeCallbacks(mFlow);
        mHandler.postDelayed(mFlow, mTimeSpan);
    }

    public void setSelection(int position) {
        stopAnim();
        int count = mAdapter == null ? 0 : mAdapter.getCount();
        mCurrent = Math.max(0, Math.min(position, count - 1));
        scrollTo(0, 0);
        fillChildren();
    }

    /** Moves to a neighbour; the position changes now, the slide is animated. */
    private void snapTo(int position) {
        int from = getScrollX() - (position - mCurrent) * getWidth();
        mCurrent = position;
        fillChildren();
        scrollTo(from, 0);
        stopAnim();
        mAnim = ValueAnimator.ofInt(from, 0).setDuration(400);
        mAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                scrollTo((Integer) animation.getAnimatedValue(), 0);
            }
        });
        mAnim.start();
    }

    private void stopAnim() {
        if (mAnim != null) {
            mAnim.cancel();
            mAnim = null;
        }
    }

    private void fillChildren() {
        removeAllViewsInLayout();
        if (mAdapter != null) {
            for (int i = Math.max(0, mCurrent - 1); i <= Math.min(mCurrent + 1, mAdapter.getCount() - 1); i++) {
                View child = mAdapter.getView(i, null, this);
                LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                addViewInLayout(child, -1, lp, true);
                layoutChild(child, i);
            }
        }
        updateIndicator();
        requestLayout();
        invalidate();
    }

    private void layoutChild(View child, int position) {
        int w = getWidth(), h = getHeight();
        child.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
        int left = (position - mCurrent) * w;
        child.layout(left, 0, left + w, h);
    }

    private void updateIndicator() {
        if (mIndicator != null) {
            mIndicator.setPosition(mSideBuffer, mSideBuffer > 0 ? mCurrent % mSideBuffer : 0);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int first = Math.max(0, mCurrent - 1);
        for (int i = 0; i < getChildCount(); i++) {
            layoutChild(getChildAt(i), first + i);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        track(ev);
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        if (mDragging && action == MotionEvent.ACTION_MOVE) {
            int max = mCurrent + 1 < mAdapter.getCount() ? getWidth() : 0;
            int min = mCurrent > 0 ? -getWidth() : 0;
            int x = (int) (getScrollX() + mLastX - ev.getX());
            scrollTo(Math.max(min, Math.min(max, x)), 0);
            mLastX = ev.getX();
        } else if (mDragging && (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)) {
            int third = getWidth() / 3;
            snapTo(getScrollX() > third ? mCurrent + 1 : getScrollX() < -third ? mCurrent - 1 : mCurrent);
            mDragging = false;
            disallowParentIntercept(false);
            if (mAutoFlow) {
                startAutoFlowTimer();
            }
        } else {
            track(ev);
        }
        return true;
    }

    /** Records a press; starts a drag once the finger moves sideways past the touch slop. */
    private void track(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            mDownX = ev.getX();
            mDownY = ev.getY();
            mDragging = false;
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE && !mDragging && mAdapter != null) {
            float dx = Math.abs(ev.getX() - mDownX);
            if (dx > mTouchSlop && dx > Math.abs(ev.getY() - mDownY)) {
                startDrag(ev);
            }
        }
    }

    private void startDrag(MotionEvent ev) {
        mDragging = true;
        mLastX = ev.getX();
        stopAnim();
        mHandler.removeCallbacks(mFlow);
        disallowParentIntercept(true);
    }

    private void disallowParentIntercept(boolean disallow) {
        ViewParent parent = mListView != null ? mListView : getParent();
        if (parent != null) {
            parent.requestDisallowInterceptTouchEvent(disallow);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mAutoFlow) {
            startAutoFlowTimer();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        mHandler.removeCallbacks(mFlow);
        super.onDetachedFromWindow();
    }
}
