/*
 * Interface that takes values through write and returns an ObjectStream from flush.
 */
package com.tencent.tme.live.protocol;

import com.tencent.tme.live.stream.ObjectStream;

public interface ObjectFlusher {

    void write(Object value);

    ObjectStream flush();

}
