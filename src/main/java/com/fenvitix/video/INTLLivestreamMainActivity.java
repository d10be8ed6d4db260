/*
 * Launcher screen with three buttons, each starting INTLLiveStreamPlayerActivity with three
 * quality URL extras and a type code: 0 for the FLV live stream, 1 for online MP4 playback and 2
 * for local mode. It also exposes a static table that maps MediaCodec color format constants to
 * readable labels.
 */
package com.fenvitix.video;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaCodecInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import java.util.HashMap;
import java.util.Map;

public class INTLLivestreamMainActivity extends Activity implements View.OnClickListener {

    public static final String TAG = INTLLivestreamMainActivity.class.getSimpleName();

    /**
     * Maps color format codes to labels; it is filled once in the static block below.
     */
    public static final Map<Integer, String> COLOR_FORMAT = new HashMap<>();
    static {
        // The flexible and surface formats are added only on Lollipop or newer, so older devices
        // see just the other three entries.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            COLOR_FORMAT.put(MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible, "COLOR_FormatYUV420Flexible-0x7F420888");
            COLOR_FORMAT.put(MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface, "COLOR_FormatSurface-0x7F000789");
        }
        COLOR_FORMAT.put(MediaCodecInfo.CodecCapabilities.COLOR_QCOM_FormatYUV420SemiPlanar, "COLOR_QCOM_FormatYUV420SemiPlanar-0x7fa30c00");
        COLOR_FORMAT.put(MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar, "COLOR_FormatYUV420SemiPlanar-21");
        COLOR_FORMAT.put(MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar, "COLOR_FormatYUV420Planar-19");
    }

    private String mMp4Url = "http://vod.example/video/sample.mp4";
    private String mFlvUrl = "http://live-play.example/live/stream.flv?txSecret=YOUR_TX_SECRET&txTime=YOUR_TX_TIME";
    private String mM3U8Url = "http://devimages.apple.com.edgekey.net/streaming/examples/bipbop_16x9/gear5/prog_index.m3u8";
    private String mFlvUrl2 = "http://las-tech.org.cn/kwai/las-test.flv";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gvideo_main);
        initView();
    }

    private void initView () {
        findViewById(R.id.btn_play_local).setOnClickListener(this);
        findViewById(R.id.btn_play_online).setOnClickListener(this);
        findViewById(R.id.btn_play_livestream).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_play_livestream) {
            // All three quality slots get the same URL, so a quality change in the player still
            // refers to the same stream.
            Intent intent = new Intent(this, INTLLiveStreamPlayerActivity.class);
            intent.putExtra("lowRUL",mFlvUrl);
            intent.putExtra("midRUL",mFlvUrl);
            intent.putExtra("highRUL",mFlvUrl);
            intent.putExtra("type", 0);
            startActivity(intent);
        } else if (id == R.id.btn_play_online) {
            Intent intent = new Intent(this, INTLLiveStreamPlayerActivity.class);
            intent.putExtra("lowRUL",mMp4Url);
            intent.putExtra("midRUL",mMp4Url);
            intent.putExtra("highRUL",mMp4Url);
            intent.putExtra("type", 1);
            startActivity(intent);
        } else if (id == R.id.btn_play_local) {
            // Local mode is sent the same MP4 URL as online mode; only the type code differs.
            Intent intent = new Intent(this, INTLLiveStreamPlayerActivity.class);
            intent.putExtra("lowRUL",mMp4Url);
            intent.putExtra("midRUL",mMp4Url);
            intent.putExtra("highRUL",mMp4Url);
            intent.putExtra("type", 2);
            startActivity(intent);
        }
    }
}
