package com.vk.api.sdk.exceptions;

/** Stand-in for the VK SDK's sign-in failure (a sign-in service). */
public class VKAuthException extends Exception {
    private final boolean canceled;

    public VKAuthException(boolean canceled, String message) {
        super(message);
        this.canceled = canceled;
    }

    public boolean isCanceled() {
        return canceled;
    }
}
