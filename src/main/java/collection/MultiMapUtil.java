/*
 * Appends a value to the list under a key, first storing a new ArrayList when the key maps to
 * nothing or to null.
 */
package collection;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Maps of lists.
 */
public class MultiMapUtil {

    public static <K, V> void put(Map<K, List<V>> map, K key, V value) {
        List<V> list = map.get(key);
        if (list == null) {
            list = new ArrayList<>();
            map.put(key, list);
        }
        list.add(value);
    }
}
