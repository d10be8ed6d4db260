/*
 * Lets a subclass bind each row through one abstract convert method, which bindView forwards to;
 * BaseListAdapter's getView supplies the inflated or reused holder.
 */
package com.tencent.tme.live.adapter;

import android.content.Context;

import java.util.List;

/**
 * A list adapter whose rows are bound by convert.
 */
public abstract class CommonAdapter<T> extends BaseListAdapter<T> {
    public CommonAdapter(Context context, List<T> dataList, int layoutId) {
        super(context, dataList, layoutId);
    }

    public abstract void convert(ViewHolder holder, Object item);

    @Override
    public void bindView(ViewHolder holder, Object item) {
        convert(holder, item);
    }
}
