package com.lannotia.core.enums;

import java.util.HashMap;
import java.util.Map;

/**
 * Finds the constant of an EnumConverter enum from its value. Where two constants share a value,
 * the later one is returned.
 */
public class ReverseEnumMap<V extends Enum<V> & EnumConverter<?, V>> {

    private final Map<Object, V> map = new HashMap<Object, V>();

    public ReverseEnumMap(Class<V> valueType) {
        for (V v : valueType.getEnumConstants()) {
            map.put(v.getValue(), v);
        }
    }

    public V get(Object value) {
        return map.get(value);
    }
}
