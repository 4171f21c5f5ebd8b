/*
 * Immutable drawer row holding a board title and an icon, set once in the constructor and only
 * read afterwards.
 */
package com.lorvotra.jinghua.adapter;

import android.graphics.drawable.Drawable;

/**
 * 左侧板块列表的一项：名称与图标。
 */
public class LeftDrawerListItem {

    private final CharSequence title;
    private final Drawable icon;

    public LeftDrawerListItem(CharSequence title, Drawable icon) {
        this.title = title;
        this.icon = icon;
    }

    public CharSequence getTitle() {
        return title;
    }

    public Drawable getIcon() {
        return icon;
    }
}
