package com.facebook;

/** Stand-in for the Facebook SDK's request methods (an outside service). */
public enum HttpMethod {
    GET,
    POST,
    DELETE,
}
