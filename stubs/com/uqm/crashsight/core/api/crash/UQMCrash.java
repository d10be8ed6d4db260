package com.uqm.crashsight.core.api.crash;

/**
 * Stand-in for the crash-report SDK's attachment API (part of the crash-report SDK's stand-in).
 * It answers with the attachment text that a caller set, "" when none is set.
 */
public class UQMCrash {
    public static String attachmentMessage = "";

    public static String attachmentMessageForException(int crashType) {
        return attachmentMessage;
    }
}
