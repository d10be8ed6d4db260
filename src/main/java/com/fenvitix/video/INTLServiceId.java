package com.fenvitix.video;

/**
 * Service ids under which the video events are posted to the native side.
 */
public enum INTLServiceId {
    INTL_SERVICE_VIDEO_PLAYER(1),
    INTL_SERVICE_VIDEO_NORMAL_RECORD(2),
    INTL_SERVICE_VIDEO_MOMENT_RECORD(3),
    INTL_SERVICE_VIDEO_MOMENT_GENERATION(4);

    private final int value;

    INTLServiceId(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
