package com.unity3d.player;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the game engine's player class (the engine is a host program that is not part of
 * this project). It holds the engine's current activity and records the messages that the
 * project's bridges send to the game's scripts.
 */
public class UnityPlayer {
    public static Activity currentActivity;

    /** Each message sent, as {gameObject, method, message}, oldest first. */
    public static final List<String[]> sentMessages = new ArrayList<String[]>();

    public static void UnitySendMessage(String gameObject, String method, String message) {
        synchronized (sentMessages) {
            sentMessages.add(new String[]{gameObject, method, message});
        }
    }
}
