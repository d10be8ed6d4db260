/*
 * Shows a clickable operations entry, an icon plus a title, whose data comes from the
 * getOperationH5 request, and opens its jump URL in an H5 dialog. requestEntry sends the request,
 * handleEntryResponse turns a successful reply into an ExtraInfo, and refresh draws the entry held
 * in the entry field or hides the view when it has no jump URL. showH5Dialog builds a dialog when
 * none exists and picks a transparent or opaque variant from the URL. For opaque dialogs it pauses
 * the shatter view's entries until H5EntryDismissListener restores them.
 */
package com.tencent.tme.live.reward.operation;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.tencent.tme.live.biz.R;
import com.tencent.tme.live.util2.ThrottledClickListener;
import com.tencent.tme.live.dialog.BaseDialog;
import com.tencent.tme.live.dialog.H5Dialog;
import com.tencent.tme.live.dialog.TransparentH5Dialog;
import com.tencent.tme.live.emoji.ImageLoaderUtil;
import com.tencent.tme.live.emoji.ScreenUtil;
import com.tencent.tme.live.framework.view.base.TMEImageView;
import com.tencent.tme.live.reward.h5.H5EntryClickListener;
import com.tencent.tme.live.http.HttpProxy;
import com.tencent.tme.live.logging.TmeLog;
import com.tencent.tme.live.model.ExtraInfo;
import com.tencent.tme.live.report.CommonReporter;
import com.tencent.tme.live.reportdata.EntryClickStats;
import com.tencent.tme.live.reportdata.ReportEventInfo;
import com.tencent.tme.live.reportdata.ReportExtraInfo;
import com.tencent.tme.live.reportdata.ReportKeyInfo;
import com.tencent.tme.live.reward.TreasureBoxApi;
import com.tencent.tme.live.shatter.LiveShatterView;
import com.tencent.tme.live.shatter.ShatterEntryCallback;
import com.tencent.tme.live.shatter.ShatterShowCallback;
import com.tencent.tmes.live.redpacket.RedPacketEntry;

import org.json.JSONObject;

public class H5EntryView extends FrameLayout {
    public TMEImageView iconView;
    public TextView titleView;
    public ExtraInfo entry;
    /**
     * Built lazily by showH5Dialog and reset to null by H5EntryDismissListener, so a non-null
     * value means the dialog from the current showing still exists.
     */
    public BaseDialog dialog;
    public ShowStateCallback showStateCallback;
    public EntryStateCallback entryStateCallback;
    public interface ShowStateCallback {
    }

    public interface EntryStateCallback {
    }

    public static void showH5Dialog(final H5EntryView view, final Context context, final String h5Url) {
        if (ScreenUtil.isActivityUnavailable(context)) {
            return;
        }
        // Worked cases: an http or https URL with bgTransparent=0 stays opaque. One with
        // bgTransparent=1, or with no such parameter, turns transparent, because getQueryParameter
        // then returns null and null is not "0". A URL that does not start with http, in any
        // letter case, always stays opaque.
        boolean bgTransparent = false;
        //链接参数bgTransparent不为0时使用透明弹窗
        if (!TextUtils.isEmpty(h5Url) && h5Url.toLowerCase().startsWith("http")) {
            try {
                Uri uri = Uri.parse(h5Url);
                if (uri != null
                        && !"0".equals(uri.getQueryParameter("bgTransparent"))) {
                    bgTransparent = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // An existing dialog is reused as is, so its type stays the one chosen when it was built,
        // even if this call computed a different flag.
        if (view.dialog == null) {
            if (bgTransparent) {
                view.dialog = new TransparentH5Dialog(context, h5Url);
            } else {
                view.dialog = new H5Dialog(context, h5Url);
            }
            view.dialog.setOnDismissListener(new H5EntryDismissListener(view, bgTransparent));
        }
        if (view.dialog == null || !view.dialog.isShowing()) {
            if (view.dialog != null) {
                view.dialog.show();
            }
            // Any show-state callback set on this view must be a ShatterShowCallback or the cast
            // throws; an opaque dialog blocks and hides the shatter entries, which the dismiss
            // listener later undoes.
            if (view.showStateCallback != null) {
                ShatterShowCallback callback = (ShatterShowCallback) view.showStateCallback;
                //非透明弹窗显示期间暂停展示
                if (!bgTransparent) {
                    LiveShatterView shatterView = callback.shatterView;
                    shatterView.showAllowed = false;
                    shatterView.hideEntries();
                }
            }
        }
    }

    public boolean attached = false;
    /**
     * 请求H5
     */
    public static void requestEntry(final TreasureBoxApi.DataCallback<ExtraInfo> callback) {
        // The request body is an empty JSON object, and all reply handling is in
        // handleEntryResponse.
        JSONObject jsonRequest = new JSONObject();
        HttpProxy.requestJson("getOperationH5",
                jsonRequest, (code, msg, response) -> handleEntryResponse(callback, code, msg, response));
    }

    public static void handleEntryResponse(TreasureBoxApi.DataCallback<ExtraInfo> callback, int code, String msg, JSONObject response) {
        // The callback fires only for HTTP code 200, a non-null body and result 0; every other
        // outcome leaves it uncalled, and only a non-zero result is logged.
        if (code == 200 && response != null) {
            if (response.optInt("result") == 0) {
                ExtraInfo info = new ExtraInfo();
                info.title = response.optString("entry_wording");
                info.iconUrl = response.optString("entry_logo_url");
                // The jump URL is kept in subtitle; refresh hides the entry when this field is
                // empty.
                info.subtitle = response.optString("jump_url");
                if (callback != null) {
                    callback.onResult(info);
                }
            } else {
                TmeLog.error("H5EntryView", "getOperationH5", null);
            }
        }
    }

    public H5EntryView(Context context) {
        super(context);
        initView(context);
    }

    public H5EntryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public H5EntryView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public void refresh() {
        // With no entry or an empty jump URL the view is hidden and no show event is reported;
        // otherwise the show event is reported before the title, background and icon are bound and
        // the view is made visible.
        if (entry == null) {
            hide();
            return;
        }
        if (TextUtils.isEmpty(entry.subtitle)) {
            hide();
            TmeLog.info("H5EntryView", "webUrl is null");
            return;
        }
        CommonReporter.getInstance().report("h5linkshow_aov",
                new ReportKeyInfo(new ReportKeyInfo.Builder()),
                new ReportEventInfo(new ReportEventInfo.Builder()),
                new EntryClickStats(new EntryClickStats.Builder()),
                new ReportExtraInfo(new ReportExtraInfo.Builder()));
        titleView.setText(entry.title);
        ImageLoaderUtil.setBackgroundResource(R.string.reward_bg_reward_enter_text, titleView);
        ImageLoaderUtil.loadImage(entry.iconUrl, iconView);
        setVisibility(VISIBLE);
        if (entryStateCallback != null) {
            RedPacketEntry redPacketEntry = ((ShatterEntryCallback) entryStateCallback).shatterView.redPacketEntry;
        }
    }

    public void hide() {
        setVisibility(GONE);
        if (entryStateCallback != null) {
            RedPacketEntry redPacketEntry = ((ShatterEntryCallback) entryStateCallback).shatterView.redPacketEntry;
        }
    }

    public final void initView(Context context) {
        // The layout is inflated straight into this FrameLayout, so the icon and title lookups
        // below search its children.
        LayoutInflater.from(context).inflate(R.layout.tmes_layout_h5_entry, this);
        iconView = findViewById(R.id.iv_icon);
        titleView = findViewById(R.id.tv_title);
        // Clicks go through an 800 ms ThrottledClickListener before reaching H5EntryClickListener.
        setOnClickListener(new ThrottledClickListener(new H5EntryClickListener(this), 800L));
    }


    /**
     * refresh and hide cast this callback to ShatterEntryCallback, so any other implementation
     * makes them throw.
     */
    public void setOnEntryStateCallback(EntryStateCallback callback) {
        this.entryStateCallback = callback;
    }

    public void setShowStateCallback(ShowStateCallback callback) {
        this.showStateCallback = callback;
    }


}
