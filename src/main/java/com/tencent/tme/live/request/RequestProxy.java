package com.tencent.tme.live.request;

import com.squareup.wire.Message;

/**
 * One kind of request on the long connection, holding the last response that came back for it.
 */
public class RequestProxy<R extends Message> {
    public final int subcommand;
    public final Class<R> responseType;
    public volatile R response;

    public RequestProxy(int subcommand, Class<R> responseType) {
        this.subcommand = subcommand;
        this.responseType = responseType;
    }
}
