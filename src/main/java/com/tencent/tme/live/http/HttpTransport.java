/*
 * Wraps one HttpClient built and configured with fixed arguments; HttpPostTask reaches through
 * client to send requests.
 */
package com.tencent.tme.live.http;

import com.tencent.tme.live.net.HttpClient;

/**
 * Apache Http Client实现http请求
 */

public class HttpTransport {

    public final HttpClient client;

    public HttpTransport() {
        client = new HttpClient(true, 80, 443);
        client.configure(2, 5000);
    }


}
