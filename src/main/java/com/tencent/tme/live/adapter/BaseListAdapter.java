package com.tencent.tme.live.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import java.util.List;

/**
 * Adapter over a list. For a ListView or GridView it inflates layoutId once per row and binds it
 * through bindView. Built on a LinearLayout instead, refresh() lays the rows into it through
 * getView(convertView, position, item), reusing the rows already there.
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {
    protected Context context;
    public final List<T> dataList;
    public int layoutId;
    public LinearLayout layout;

    public BaseListAdapter(Context context, List<T> dataList, int layoutId) {
        this.context = context;
        this.dataList = dataList;
        this.layoutId = layoutId;
    }

    public BaseListAdapter(List<T> dataList, LinearLayout layout) {
        this.dataList = dataList;
        this.layout = layout;
        this.context = layout.getContext();
    }

    @Override
    public int getCount() {
        return dataList == null ? 0 : dataList.size();
    }

    @Override
    public T getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = ViewHolder.get(context, convertView, parent, layoutId);
        bindView(holder, getItem(position));
        return holder.itemView;
    }

    public void bindView(ViewHolder holder, Object item) {
    }

    /** A row of the LinearLayout; convertView is the row already at that position, or null. */
    public View getView(View convertView, int position, Object item) {
        return convertView;
    }

    public void refresh() {
        int count = getCount();
        for (int i = 0; i < count; i++) {
            View old = layout.getChildAt(i);
            View row = getView(old, i, getItem(i));
            if (row != old) {
                if (old != null) {
                    layout.removeViewAt(i);
                }
                layout.addView(row, i);
            }
        }
        if (layout.getChildCount() > count) {
            layout.removeViews(count, layout.getChildCount() - count);
        }
    }
}
