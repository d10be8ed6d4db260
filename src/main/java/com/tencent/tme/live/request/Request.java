/*
 * Contract for a request: its innermost form, stream handler, remote address, retry flag and tag.
 */
package com.tencent.tme.live.request;

import com.tencent.tme.live.io.ObjectStream;

import java.net.SocketAddress;

public interface Request {

    public Request unwrap();

    public ObjectStream getHandler();

    public SocketAddress getRemoteAddress();

    public boolean isRetryable();

    public Object getTag();

}
