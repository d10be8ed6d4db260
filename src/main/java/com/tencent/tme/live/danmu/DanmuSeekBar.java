/*
 * Shows a horizontal slider for danmaku opacity on a 0-255 scale, with a label giving the same
 * value as a whole percentage. Construction inflates the layout, swaps in a thumb image once it
 * loads, and seeds the slider from ConfigKeys. While the user drags, the label follows each
 * change. Only when the touch ends is the value written to preferences, passed to the registered
 * SeekBarCallback and reported, so the callback sees raw 0-255 progress rather than the
 * percentage.
 */
package com.tencent.tme.live.danmu;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.tencent.tme.live.biz.R;
import com.tencent.tme.live.emoji.ImageLoaderUtil;
import com.tencent.tme.live.emoji.PathUtil;
import com.tencent.tme.live.emoji.PrefsUtil;
import com.tencent.tme.live.imageloader2.SimpleImageLoadListener;
import com.tencent.tme.live.logging.TmeLog;
import com.tencent.tme.live.report.TmeReporter;
import com.tencent.tme.live.config.ConfigKeys;

import java.util.Locale;

public class DanmuSeekBar extends LinearLayout {
    public SeekBar seekBar;
    public TextView percentText;
    public SeekBarCallback callback;
    public Context context;

    /**
     * Integer division truncates the percentage: progress 179 gives 17900 / 255 = 70, shown as
     * "70%", while 255 gives 100 and 0 gives 0.
     */
    private void setPercent(int progress) {
        int percent = progress * 100 / 255;
        if (percentText != null) {
            percentText.setText(String.format(Locale.getDefault(), "%d%%", percent));
        }
    }

    public final void initView() {
        setOrientation(LinearLayout.HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // Inflating with attachToRoot true puts the layout's views directly under this
        // LinearLayout, so the findViewById calls below find them.
        LayoutInflater.from(this.context).inflate(R.layout.tme_danmu_seekbar, this, true);

        seekBar = findViewById(R.id.video_bar_seek_bar);
        // The range must be set before setProgress, because the default max of 100 would clamp a
        // stored value such as 179.
        seekBar.setMax(255); // max alpha is 255
        // seekBarListener is an instance field initializer, which runs before the constructor body
        // calls initView, so it is already non-null here even though it is declared further down.
        seekBar.setOnSeekBarChangeListener(seekBarListener);

        final String thumbIcon = PathUtil.getImageUrl(this.context.getResources().getString(R.string.chat_icon_bulletoption));
        final int size = (int) getResources().getDimension(R.dimen.tme_danmu_size_bar_size);
        // The icon is requested at size x size pixels and then drawn into a new size x size
        // ARGB_8888 bitmap, with the whole source rect stretched to fill it whatever its aspect
        // ratio. A null result leaves the default thumb in place.
        ImageLoaderUtil.loadImageSized(thumbIcon, size, size, new SimpleImageLoadListener() {
            @Override
            public void onLoadComplete(String path, View view, final Bitmap loadedImage) {
                if (loadedImage != null) {
                    // post moves the thumb swap onto the view's UI thread, because setThumb
                    // changes the SeekBar.
                    post(new Runnable() {
                        @Override
                        public void run() {
                            // Bitmap.createBitmap throws for a zero or negative width or height,
                            // so a dimension that truncates to 0 skips the swap.
                            if (size <= 0) {
                                return;
                            }
                            Bitmap newBitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
                            Canvas canvas = new Canvas(newBitmap);
                            canvas.drawBitmap(loadedImage, new Rect(0, 0, loadedImage.getWidth(), loadedImage.getHeight()),
                                    new Rect(0, 0, newBitmap.getWidth(), newBitmap.getHeight()), null);
                            BitmapDrawable drawable = new BitmapDrawable(getResources(), newBitmap);
                            seekBar.setThumb(drawable);
                        }
                    });
                }
            }
        });

        percentText = findViewById(R.id.percent);
        // The value is used directly as slider progress, and SeekBar clamps anything outside
        // 0..255. The label is also set explicitly because setProgress fires onProgressChanged
        // only when the value actually changes, for example not for a stored 0.
        int progress = ConfigKeys.getAlphaDefault(179);
        seekBar.setProgress(progress);
        setPercent(progress);
    }

    public DanmuSeekBar(Context context) {
        super(context);
        // context is stored before initView because initView inflates with this.context and
        // resolves the thumb icon URL from its resources.
        this.context = context;
        initView();
    }

    public DanmuSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    /**
     * Only onStopTrackingTouch stores, notifies and reports, so one drag yields one stored value
     * instead of one per step. onProgressChanged only refreshes the label, including for
     * programmatic setProgress calls.
     */
    public final SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            setPercent(progress);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            TmeLog.debug("DanmuSeekBar", "onStartTrackingTouch");
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // With a null seekBar, progress stays 0, and that 0 is still stored, passed to the
            // callback and reported.
            int progress = 0;
            if (seekBar != null) {
                progress = seekBar.getProgress();
                seekBar.setProgress(progress);
            }

            PrefsUtil.putInt2(ConfigKeys.getKey("live_danmu_alpha"), progress);

            if (callback != null) {
                callback.onAlphaChanged(progress);
            }

            // The second field is the percentage computed as in setPercent, so 179 becomes "70".
            // The leading "2" distinguishes this from the same event reported by DanmuSizeBar with
            // "0" and by DanmuSettingView with "1".
            TmeReporter.getInstance().report("TVWordBarrageSetting",
                    new String[]{"2",
                            String.valueOf(progress * 100 / 255)
                    });
        }
    };

    /**
     * Receives the raw 0-255 progress when a drag ends. DanmuSettingView forwards it to
     * DanmuView.setAlpha, which rescales it.
     */
    public interface SeekBarCallback {
        void onAlphaChanged(int alpha);
    }

    /**
     * Replaces any earlier callback. A null callback stops notifications, since
     * onStopTrackingTouch checks for it.
     */
    public void setCallback(SeekBarCallback callback) {
        this.callback = callback;
    }

    /**
     * Uses percentText as found by initView during construction.
     */
    public void setTypeface(Typeface typeface) {
        percentText.setTypeface(typeface);
    }
}
