package com.unity3d.player;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.ngame.utility.SGameUtility;

/**
 * Stand-in for the game engine's activity (the engine is a host program that is not part of this
 * project). It marks itself live while it exists, as the launcher checks, and hands its permission
 * and activity results to the game host's utility.
 */
public class UnityPlayerActivity extends Activity {
    public static boolean isGameActivityLive = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isGameActivityLive = true;
    }

    @Override
    protected void onDestroy() {
        isGameActivityLive = false;
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        SGameUtility.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        SGameUtility.onActivityResult(requestCode, resultCode, data);
    }
}
