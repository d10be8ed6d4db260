/*
 * A RequestException carrying one unwrapped request, built through wrapRequest.
 */
package com.tencent.tme.live.request;

public class ChainRequestException extends RequestException {

    public ChainRequestException(Request request) {
        super(request);
    }
}
