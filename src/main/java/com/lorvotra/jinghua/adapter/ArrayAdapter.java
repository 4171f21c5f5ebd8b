/*
 * Base for adapters that return a typed item from getItem, so callers need no cast.
 */
package com.lorvotra.jinghua.adapter;

import android.widget.BaseAdapter;

/**
 * 列表适配器的基类：子类自己保存数据，getItem 返回具体类型。
 */
public abstract class ArrayAdapter<T> extends BaseAdapter {

    @Override
    public abstract T getItem(int position);
}
