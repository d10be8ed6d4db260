/*
 * Maps the integer event codes 0 to 6 onto named stages, and each constant keeps its own code in
 * value.
 */
package com.tencent.gsdk.api;

public enum GSDKEventEnum {
    Start(0),
    CheckUpdate(1),
    Update(2),
    SwitchPlatform(3),
    Authorize(4),
    SwitchServer(5),
    Enter(6);

    int value = 0;

    private GSDKEventEnum(int value) {
        this.value = value;
    }

    /**
     * Looks a code up through an explicit switch rather than comparing value fields; any code
     * outside 0 to 6 returns null, so callers must check the result before using it.
     */
    public static GSDKEventEnum getEnum(int eventCode) {
        GSDKEventEnum event = null;
        switch (eventCode) {
            case 0:
                event = Start;
                break;
            case 1:
                event = CheckUpdate;
                break;
            case 2:
                event = Update;
                break;
            case 3:
                event = SwitchPlatform;
                break;
            case 4:
                event = Authorize;
                break;
            case 5:
                event = SwitchServer;
                break;
            case 6:
                event = Enter;
                break;

            default:
                break;
        }
        return event;
    }

}
