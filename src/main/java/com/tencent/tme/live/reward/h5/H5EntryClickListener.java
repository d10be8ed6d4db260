/*
 * Handles a tap on the H5 entry view. Without entry data, or with an empty subtitle, the entry is
 * hidden. Otherwise an h5linkclick_aov event is sent with freshly built default report objects,
 * and the subtitle is passed to H5EntryView.showH5Dialog.
 */
package com.tencent.tme.live.reward.h5;

import android.text.TextUtils;
import android.view.View;

import com.tencent.tme.live.logging.TmeLog;
import com.tencent.tme.live.report.CommonReporter;
import com.tencent.tme.live.reportdata.EntryClickStats;
import com.tencent.tme.live.reportdata.ReportEventInfo;
import com.tencent.tme.live.reportdata.ReportExtraInfo;
import com.tencent.tme.live.reportdata.ReportKeyInfo;
import com.tencent.tme.live.reward.operation.H5EntryView;

public class H5EntryClickListener implements View.OnClickListener {

    public final H5EntryView view;

    public H5EntryClickListener(H5EntryView view) {
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        if (view.entry == null || TextUtils.isEmpty(view.entry.subtitle)) {
            this.view.hide();
            return;
        }
        CommonReporter.getInstance().report("h5linkclick_aov",
                new ReportKeyInfo(new ReportKeyInfo.Builder()),
                new ReportEventInfo(new ReportEventInfo.Builder()),
                new EntryClickStats(new EntryClickStats.Builder()),
                new ReportExtraInfo(new ReportExtraInfo.Builder()));
        // Any exception from opening the dialog is logged under the H5EntryView tag and not
        // rethrown, so the tap does not crash the app.
        try {
            H5EntryView.showH5Dialog(view, view.getContext(), view.entry.subtitle);
        } catch (Exception e) {
            TmeLog.error("H5EntryView", e.getLocalizedMessage(), null);
        }
    }
}
