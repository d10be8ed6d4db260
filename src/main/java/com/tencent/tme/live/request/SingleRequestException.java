/*
 * A RequestException holding one request, stored in its unwrapped form.
 */
package com.tencent.tme.live.request;

public class SingleRequestException extends RequestException {

    public SingleRequestException(Request request) {
        super(request);
    }
}
