/*
 * Ties a row view to a cache of its child views by storing itself as the row's tag, so a recycled
 * row brings its holder back with it.
 */
package com.tencent.tme.live.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * A row view with the views found in it, kept as the row's tag.
 */
public class ViewHolder {
    public final View itemView;
    private final SparseArray<View> views = new SparseArray<>();

    public ViewHolder(View itemView) {
        this.itemView = itemView;
        itemView.setTag(this);
    }

    public static ViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId) {
        if (convertView != null && convertView.getTag() instanceof ViewHolder) {
            return (ViewHolder) convertView.getTag();
        }
        // attachToRoot is false, so the AdapterView adds the row to the parent, not the inflater.
        return new ViewHolder(LayoutInflater.from(context).inflate(layoutId, parent, false));
    }

    /**
     * Each id is found once and then cached; an id missing from the row caches null and is
     * searched again on the next call.
     */
    public View getView(int id) {
        View view = views.get(id);
        if (view == null) {
            view = itemView.findViewById(id);
            views.put(id, view);
        }
        return view;
    }
}
