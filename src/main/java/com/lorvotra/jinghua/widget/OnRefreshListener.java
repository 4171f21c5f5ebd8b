package com.lorvotra.jinghua.widget;

/**
 * Called when the user pulls the list header down far enough and releases it.
 */
public interface OnRefreshListener {
    void onRefresh();
}
