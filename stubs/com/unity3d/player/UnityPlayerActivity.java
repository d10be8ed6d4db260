package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;

/**
 * Stand-in for the game engine's activity (the engine is a host program that is not part of this
 * project). It only marks itself live while it exists, as the launcher checks.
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
}
