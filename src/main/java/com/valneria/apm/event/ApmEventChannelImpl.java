/*
 * An immutable channel: the name and enabled flag are fixed at construction and returned as given.
 */
package com.valneria.apm.event;

public class ApmEventChannelImpl implements ApmEventChannel {
    private final String name;
    private final boolean enabled;

    public ApmEventChannelImpl(String name, boolean enabled) {
        this.name = name;
        this.enabled = enabled;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }
}
