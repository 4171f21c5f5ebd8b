package com.lorvotra.jinghua.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * The author's topic list inside a ScrollView; the screen sets its height to fit all rows.
 */
public class AuthorTopicsListView extends ListView {

    public AuthorTopicsListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
