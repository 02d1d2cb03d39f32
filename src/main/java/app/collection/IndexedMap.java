package app.collection;

import java.util.ArrayList;
import java.util.List;

/** A map that keeps its entries in the order they were first put, reachable by index. */
public class IndexedMap<K, V> {

    private final List<K> keys;
    private final List<V> values;

    public IndexedMap() {
        this(0);
    }

    public IndexedMap(int capacity) {
        keys = new ArrayList<K>(capacity);
        values = new ArrayList<V>(capacity);
    }

    /** Replaces the value of a key already present, else adds the entry at the end. */
    public V put(K key, V value) {
        int i = keys.indexOf(key);
        if (i >= 0) return values.set(i, value);
        keys.add(key);
        values.add(value);
        return null;
    }

    public int size() {
        return keys.size();
    }

    public K keyAt(int index) {
        return keys.get(index);
    }

    public V valueAt(int index) {
        return values.get(index);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("{");
        for (int i = 0; i < keys.size(); i++) {
            if (i > 0) sb.append(", ");
            sb.append(keys.get(i)).append('=').append(values.get(i));
        }
        return sb.append('}').toString();
    }
}
