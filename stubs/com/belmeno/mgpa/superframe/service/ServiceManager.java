package com.belmeno.mgpa.superframe.service;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the device vendor's frame-rate ability service (a device service): an ability is
 * supported when a caller set it in {@link #supported}; its state is kept here.
 */
public final class ServiceManager {
    /** Ability type to support state (1 supported); absent: not supported. */
    public static final Map<Integer, Integer> supported = new HashMap<>();
    private static final Map<Integer, Integer> sStates = new HashMap<>();

    private ServiceManager() {
    }

    public static int isSupported(int abilityType) {
        Integer state = supported.get(abilityType);
        return state == null ? 0 : state;
    }

    public static int getAbilityState(int abilityType) {
        Integer state = sStates.get(abilityType);
        return state == null ? 0 : state;
    }

    /** 0 when set, -1 for an ability the device does not support. */
    public static int setAbilityState(int abilityType, int state) {
        if (isSupported(abilityType) != 1) {
            return -1;
        }
        sStates.put(abilityType, state);
        return 0;
    }
}
