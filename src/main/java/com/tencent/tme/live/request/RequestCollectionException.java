/*
 * A RequestException built from one request or from a non-empty collection, optionally with a
 * message and cause; RequestException performs all argument checks.
 */
package com.tencent.tme.live.request;

import java.util.Collection;

public class RequestCollectionException extends RequestException {
    public RequestCollectionException(Collection<Request> requests) {
        super(requests);
    }

    public RequestCollectionException(Request request) {
        super(request);
    }

    public RequestCollectionException(Collection<Request> requests, String message, Throwable cause) {
        super(requests, message, cause);
    }
}
