/*
 * Decorates another Request, forwarding handler, remote address and tag to it while always
 * reporting itself as not retryable.
 */
package com.tencent.tme.live.request;

import com.tencent.tme.live.io.ObjectStream;
import com.tencent.tme.live.util.LogBuilder;

import java.net.SocketAddress;

public class RequestWrapper implements Request {

    public final Request parent;

    public RequestWrapper(Request parentRequest) {
        if (parentRequest == null) {
            throw new IllegalArgumentException("parentRequest");
        }

        this.parent = parentRequest;
    }

    @Override
    public Request unwrap() {
        // Recurses through parents, so nested wrappers of any depth resolve to the innermost
        // request's own unwrap() result.
        return parent.unwrap();
    }

    @Override
    public ObjectStream getHandler() {
        return parent.getHandler();
    }

    @Override
    public SocketAddress getRemoteAddress() {
        return parent.getRemoteAddress();
    }

    @Override
    public boolean isRetryable() {
        // Fixed at false whatever the parent says, so a wrapped request is never reported as
        // retryable.
        return false;
    }

    @Override
    public Object getTag() {
        return parent.getTag();
    }

    @Override
    public String toString() {
        return LogBuilder.create("WR Wrapper").append(parent.toString()).toString();
    }
}
