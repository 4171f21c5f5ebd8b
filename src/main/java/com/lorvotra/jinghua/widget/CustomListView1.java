package com.lorvotra.jinghua.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.lorvotra.jinghua.R;

/**
 * CustomListView driven by result sizes: the list starts load-more itself at the bottom, and
 * setResultSize ends it. The int mode of onRefreshing/onRefreshComplete is the callers' own code
 * and does not change what the list shows.
 */
public class CustomListView1 extends CustomListView {

    public CustomListView1(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void onRefreshing(int mode) {
        onRefreshing();
    }

    public void onRefreshComplete(int mode) {
        onRefreshComplete();
    }

    /** With loadError the footer says the load failed; pulling again retries. */
    public void onRefreshComplete(int mode, boolean loadError) {
        onRefreshComplete();
        if (loadError) {
            updateFooter(R.string.widget_load_failed);
        }
    }

    /** False once the last page is in: the footer then says there is no more. */
    public void setLoadMoreAble(boolean loadMoreAble) {
        mLoadMoreAble = loadMoreAble;
        updateFooter();
    }

    /** A page of size rows arrived, from a refresh or (isLoadMore) a load-more. */
    public void setResultSize(int size, boolean isLoadMore) {
        onLoadMoreComplete();
    }
}
