/*
 * Offers three danmaku text sizes as tappable images with labels, keyed by the dp values 11, 13
 * and 15. applySize highlights the chosen option by giving its image the icon and its label the
 * normal text colour, while the other two get a transparent image and grey text. Construction
 * restores the stored size with no side effects. A tap also notifies the SizeTypeCallback, stores
 * the size and reports it.
 */
package com.tencent.tme.live.danmu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.tencent.tme.live.biz.R;
import com.tencent.tme.live.emoji.PrefsUtil;
import com.tencent.tme.live.framework.view.base.TMEImageView;
import com.tencent.tme.live.report.TmeReporter;
import com.tencent.tme.live.config.ConfigKeys;

public class DanmuSizeBar extends FrameLayout implements View.OnClickListener {
    public interface SizeTypeCallback {
        void onSizeTypeChanged(int sizeType);
    }

    public TMEImageView smallImage;
    public TMEImageView middleImage;
    public TMEImageView bigImage;

    public TextView smallText;
    public TextView middleText;
    public TextView bigText;

    public SizeTypeCallback sizeTypeCallback;

    /**
     * A fontType other than 11, 13 or 15 highlights none of the options. With userAction set, such
     * a value is still passed on, stored and reported as "0".
     */
    public final void applySize(int fontType, boolean userAction) {
        boolean isSmallSize = fontType == 11;
        boolean isMiddleSize = fontType == 13;
        boolean isBigSize = fontType == 15;

        if(isSmallSize){
            smallImage.setLocalUri(R.string.chat_icon_bulletoption);
            smallText.setTextColor(getResources().getColor(R.color.tme_setting_txt_color));
        }else{
            smallImage.setImageResource(R.color.tme_transparent);
            smallText.setTextColor(getResources().getColor(R.color.tme_setting_txt_gray_color));
        }

        if(isMiddleSize){
            middleImage.setLocalUri(R.string.chat_icon_bulletoption);
            middleText.setTextColor(getResources().getColor(R.color.tme_setting_txt_color));
        }else{
            middleImage.setImageResource(R.color.tme_transparent);
            middleText.setTextColor(getResources().getColor(R.color.tme_setting_txt_gray_color));

        }

        if(isBigSize){
            bigImage.setLocalUri(R.string.chat_icon_bulletoption);
            bigText.setTextColor(getResources().getColor(R.color.tme_setting_txt_color));
        }else{
            bigImage.setImageResource(R.color.tme_transparent);
            bigText.setTextColor(getResources().getColor(R.color.tme_setting_txt_gray_color));
        }

        // Only onClick passes userAction true, so the restore in initView neither notifies, stores
        // nor reports.
        if(userAction){
            if(sizeTypeCallback != null) {
                sizeTypeCallback.onSizeTypeChanged(fontType);
            }
            PrefsUtil.putInt2(ConfigKeys.getKey("live_danmu_size"), fontType);
            // The report value maps 15 to "2", 13 to "1", and 11 or anything else to "0". The
            // leading "0" distinguishes this from the position ("1") and opacity ("2") reports of
            // the same event.
            TmeReporter.getInstance().report("TVWordBarrageSetting",
                    new String[]{"0",
                            (isBigSize ? "2" : (isMiddleSize ? "1" : "0"))});
        }
    }

    public final void initView(Context context) {
        // With attachToRoot true, the layout goes directly inside this FrameLayout and v is this
        // view, so the lookups below search its new children.
        View v = LayoutInflater.from(context).inflate(R.layout.tme_danmu_size_view, this, true);
        smallImage = v.findViewById(R.id.img_small);
        middleImage = v.findViewById(R.id.img_middle);
        bigImage = v.findViewById(R.id.img_big);

        smallText = v.findViewById(R.id.txt_small);
        middleText = v.findViewById(R.id.txt_middle);
        bigText = v.findViewById(R.id.txt_big);

        // Only the images respond to taps; the labels only change colour.
        smallImage.setOnClickListener(this);
        middleImage.setOnClickListener(this);
        bigImage.setOnClickListener(this);

        // The stored value must equal 11, 13 or 15 exactly for any option to be highlighted.
        int fontType = ConfigKeys.getSizeDefault(13);
        applySize(fontType, false);
    }

    public DanmuSizeBar(Context context) {
        super(context);
        initView(context);
    }

    public DanmuSizeBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    @Override
    public void onClick(View v) {
        // Maps the tapped image to its dp size. Clicks from any other view return without any
        // change.
        int viewId = v.getId();
        int size;
        if (viewId == R.id.img_small) {
            size = 11;
        } else if (viewId == R.id.img_middle) {
            size = 13;
        } else if (viewId == R.id.img_big) {
            size = 15;
        } else {
            return;
        }
        applySize(size, true);
    }

    /**
     * The callback receives dp values, which DanmuSettingView converts to pixels.
     */
    public void setSizeTypeCallback(SizeTypeCallback callback) {
        this.sizeTypeCallback = callback;
    }
}
