package com.jalvadex.common.utils.collect;

import com.jalvadex.common.utils.Tuple2;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

public class Maps {

    public static <K, V> Map<K, V> empty() {
        return new HashMap<>();
    }

    /**
     * Keys each value by keyOf; a later value with the same key replaces the earlier one.
     */
    public static <K, V> Map<K, V> ofProvidedKey(Collection<V> values, Function<? super V, ? extends K> keyOf) {
        Map<K, V> r = new HashMap<>(values.size() * 2);
        for (V v : values) {
            r.put(keyOf.apply(v), v);
        }
        return r;
    }

    /**
     * Pairs keys and values by index, cut to the shorter list.
     */
    public static <K, V> Map<K, V> ofKVLists(List<K> keys, List<V> values) {
        Tuple2<List<K>, List<V>> kv = Lists.aline(keys, values);
        Map<K, V> r = new HashMap<>(kv.first.size() * 2);
        for (int i = 0; i < kv.first.size(); i++) {
            r.put(kv.first.get(i), kv.second.get(i));
        }
        return r;
    }
}
