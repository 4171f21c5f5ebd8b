/*
 * Forwards each scroll change to one optional listener, passing only the new vertical offset.
 */
package com.lorvotra.jinghua.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * ScrollView that reports its vertical scroll position on every scroll.
 */
public class CuScrollView extends ScrollView {

    public interface CuScrollListener {
        void move(int scrollView_height);
    }

    /**
     * Single listener; setting another replaces it, and null turns reporting off.
     */
    private CuScrollListener mListener;

    public CuScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnCuScrollListener(CuScrollListener listener) {
        mListener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // Super runs first so the view's own scroll handling is done before the listener sees t,
        // the new top offset in pixels.
        super.onScrollChanged(l, t, oldl, oldt);
        if (mListener != null) {
            mListener.move(t);
        }
    }
}
