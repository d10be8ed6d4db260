/*
 * Copies, in order, the elements of a List that are instances of a given class into a new
 * LinkedList typed as that class.
 */
package com.tencent.tme.live.emoji;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class CollectionUtil {
    /**
     * Input that is not a List, null included, yields an empty list; null elements are skipped
     * because isInstance rejects them.
     */
    public static <T> List<T> filterInstances(Object obj, Class<T> cls) {
        LinkedList<T> result = new LinkedList<>();
        if (obj instanceof List) {
            Iterator it = ((List) obj).iterator();
            while (it.hasNext()) {
                Object next = it.next();
                if (cls.isInstance(next)) {
                    result.add(cls.cast(next));
                }
            }
        }
        return result;
    }
}
