/*
 * Gives each user-center list page the host activity, the application cast to JinghuaApplication
 * and a context, all set in onAttach.
 */
package com.lorvotra.jinghua.fragment;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.ListFragment;

import com.lorvotra.jinghua.JinghuaApplication;

/**
 * 用户中心各页的基类：挂到界面时备好 activity、app、context，tag 为类名。
 */
public class BaseListFragment extends ListFragment {

    /**
     * Evaluated at construction, so it holds the simple name of the subclass.
     */
    protected String tag = getClass().getSimpleName();
    protected Activity activity;
    protected JinghuaApplication app;
    protected Context context;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.activity = getActivity();
        this.app = (JinghuaApplication) activity.getApplication();
        this.context = activity;
    }
}
