/*
 * Receives entry data for an H5EntryView and casts it to ExtraInfo. Unless the view's attached
 * flag is set, it stores the data in view.entry and refreshes the view.
 */
package com.tencent.tme.live.reward.h5;

import com.tencent.tme.live.model.ExtraInfo;
import com.tencent.tme.live.reward.TreasureBoxApi;
import com.tencent.tme.live.reward.operation.H5EntryView;

public class H5EntryDataListener implements TreasureBoxApi.DataCallback {

    public final H5EntryView view;

    public H5EntryDataListener(H5EntryView view) {
        this.view = view;
    }

    @Override
    public void onResult(Object data) {
        ExtraInfo extraInfo = (ExtraInfo) data;
        if (view.attached) return;
        view.entry = extraInfo;
        view.refresh();
    }
}
