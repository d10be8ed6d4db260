/*
 * Contract for receivers of Message2 objects, plus a boolean check on three header integers.
 */
package com.tencent.tme.live.protocol2;

public interface MessageHandler {

    void handleMessage(Message2 message);

    boolean checkHeader(int uri, int sysid, int serviceid);
}
