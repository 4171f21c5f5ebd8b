package com.lorvotra.jinghua.widget;

/**
 * Called when the list reaches its load-more footer.
 */
public interface OnLoadMoreListener {
    void onLoadMore();
}
