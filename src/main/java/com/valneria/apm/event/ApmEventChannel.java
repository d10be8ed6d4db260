package com.valneria.apm.event;

/** A named channel on which the SDK notifies its listeners. */
public interface ApmEventChannel {
    String getName();

    boolean isEnabled();
}
