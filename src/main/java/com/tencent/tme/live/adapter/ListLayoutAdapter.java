package com.tencent.tme.live.adapter;

import android.view.View;
import android.widget.LinearLayout;

import java.util.List;

/**
 * Fills a LinearLayout with one view per item; a refresh rebinds the views already there and adds
 * or removes the rest.
 */
public abstract class ListLayoutAdapter<T> {

    public final List<T> items;
    public final LinearLayout container;

    public ListLayoutAdapter(List<T> items, LinearLayout container) {
        this.items = items;
        this.container = container;
        refresh();
    }

    public abstract View getItemView(View view, int position, T item);

    public void refresh() {
        int count = items == null ? 0 : items.size();
        for (int i = 0; i < count; i++) {
            View old = i < container.getChildCount() ? container.getChildAt(i) : null;
            View view = getItemView(old, i, items.get(i));
            if (old == null) {
                container.addView(view);
            } else if (view != old) {
                container.removeViewAt(i);
                container.addView(view, i);
            }
        }
        while (container.getChildCount() > count) {
            container.removeViewAt(count);
        }
    }
}
