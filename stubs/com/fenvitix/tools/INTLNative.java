package com.fenvitix.tools;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the SDK's native core (libINTLCore.so, loaded by the game), which can't be had:
 * it records what the Java side hands it and answers from values a caller sets.
 */
public final class INTLNative {
    /** One call into the native side: its name and arguments. */
    public static final class Call {
        public final String name;
        public final Object[] args;

        Call(String name, Object[] args) {
            this.name = name;
            this.args = args;
        }
    }

    public static final List<Call> calls = new ArrayList<>();

    /** JSON of the stored login result that the core keeps. */
    public static String authResultJson = "{}";

    public static synchronized void record(String name, Object... args) {
        calls.add(new Call(name, args));
    }

    public static synchronized List<Call> calls(String name) {
        List<Call> found = new ArrayList<>();
        for (Call call : calls) {
            if (call.name.equals(name)) {
                found.add(call);
            }
        }
        return found;
    }

    public static synchronized void reset() {
        calls.clear();
        authResultJson = "{}";
    }
}
