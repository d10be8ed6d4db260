package com.fenvitix.video;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the game's native video bridge (JNI: nativePostEvent, nativeSetVideoProgress).
 * The native side can't be had; this records what it is handed.
 */
public class INTLVideoManager {
    /** One call of nativePostEvent. */
    public static class Event {
        public final int serviceId;
        public final int eventId;
        public final String json;

        Event(int serviceId, int eventId, String json) {
            this.serviceId = serviceId;
            this.eventId = eventId;
            this.json = json;
        }
    }

    public static final List<Event> events = new ArrayList<>();
    /** Calls of nativeSetVideoProgress: {playerId, playedMs, bufferedMs}. */
    public static final List<long[]> progress = new ArrayList<>();

    public static void nativePostEvent(int serviceId, int eventId, String json) {
        synchronized (events) {
            events.add(new Event(serviceId, eventId, json));
        }
    }

    public static void nativeSetVideoProgress(int playerId, long playedMs, long bufferedMs) {
        synchronized (progress) {
            progress.add(new long[]{playerId, playedMs, bufferedMs});
        }
    }
}
