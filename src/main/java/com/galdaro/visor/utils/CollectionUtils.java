package com.galdaro.visor.utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class CollectionUtils {

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    /**
     * The entries of order that are also in items, in the order of order.
     */
    public static <T> Collection<T> intersect(List<T> items, List<T> order) {
        List<T> result = new ArrayList<T>();
        for (T item : order) {
            if (items.contains(item)) {
                result.add(item);
            }
        }
        return result;
    }
}
