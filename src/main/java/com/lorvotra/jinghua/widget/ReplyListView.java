package com.lorvotra.jinghua.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * Chat list placed inside a ScrollView: while a finger is down it keeps the parent from taking
 * the gesture, so the list scrolls and its header can be pulled (a pull loads older replies).
 */
public class ReplyListView extends CustomListView {

    public interface OnRefreshListener extends CustomListView.OnRefreshListener {
    }

    private ScrollView mParentScrollView;

    public ReplyListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setParentScrollView(ScrollView parentScrollView) {
        mParentScrollView = parentScrollView;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (mParentScrollView != null) {
            int action = ev.getActionMasked();
            mParentScrollView.requestDisallowInterceptTouchEvent(
                    action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL);
        }
        return super.dispatchTouchEvent(ev);
    }
}
