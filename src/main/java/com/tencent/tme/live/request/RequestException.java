/*
 * An IOException that records the requests it concerns as an unmodifiable list of their unwrapped
 * forms. Constructors send single requests through wrapRequest and collections through
 * copyRequests, and both reject null input (and copyRequests empty input) with
 * IllegalArgumentException.
 */
package com.tencent.tme.live.request;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;

import com.tencent.tme.live.collection.RequestSet;

public class RequestException extends IOException {

    public final List<Request> requests;


    public RequestException(Collection<Request> requests) {
        this.requests = copyRequests(requests);
    }

    public RequestException(Collection<Request> requests, String message, Throwable cause) {
        // The cause is attached separately; a null cause is accepted and leaves getCause()
        // returning null.
        super(message);
        initCause(cause);

        this.requests = copyRequests(requests);
    }

    public RequestException(Request request) {
        this.requests = wrapRequest(request);
    }

    public static List<Request> wrapRequest(Request request) {
        if (request == null) {
            throw new IllegalArgumentException("request");
        }

        final ArrayList<Request> requests = new ArrayList<>(1);
        // Stored unwrapped: a request wrapped twice in RequestWrapper is recorded as the innermost
        // request's unwrap() result.
        requests.add(request.unwrap());

        return Collections.unmodifiableList(requests);
    }

    public static List<Request> copyRequests(Collection<Request> requests) {
        if (requests == null) {
            throw new IllegalArgumentException("requests");
        }
        if (requests.isEmpty()) {
            throw new IllegalArgumentException("requests is empty.");
        }

        final RequestSet<Request> uniqueRequests = new RequestSet<Request>(new LinkedHashMap<>());

        // Each element is unwrapped before insertion, so a null element throws
        // NullPointerException; the final order follows the LinkedHashMap-backed set.
        for (Request candidate : requests) {
            uniqueRequests.add(candidate.unwrap());
        }

        final ArrayList<Request> finalRequests = new ArrayList<Request>(uniqueRequests);

        return Collections.unmodifiableList(finalRequests);

    }
}
