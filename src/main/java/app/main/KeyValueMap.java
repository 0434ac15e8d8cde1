package app.main;

import android.util.ArrayMap;

import java.util.AbstractMap;
import java.util.Set;

/**
 * A map kept in an ArrayMap (which is final, so it is wrapped rather than extended).
 */
public class KeyValueMap<K, V> extends AbstractMap<K, V> {
    private final ArrayMap<K, V> map = new ArrayMap<>();

    @Override
    public V put(K key, V value) {
        // AbstractMap.put throws UnsupportedOperationException, so it must be overridden to make
        // the map writable.
        return map.put(key, value);
    }

    @Override
    public Set<Entry<K, V>> entrySet() {
        return map.entrySet();
    }
}
