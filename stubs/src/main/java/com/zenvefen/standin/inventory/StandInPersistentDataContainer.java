// Part of the stand-in server for the ZenveFen build and tests: the persistent data of an item.
package com.zenvefen.standin.inventory;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.bukkit.NamespacedKey;
import org.bukkit.persistence.PersistentDataAdapterContext;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;

/**
 * Keeps byte, int and String primitives by key. In YAML a byte is written "1b", an int as a
 * number and a String in double quotes, so the primitive type survives a reload.
 */
public class StandInPersistentDataContainer implements PersistentDataContainer, PersistentDataAdapterContext {
    private final Map<NamespacedKey, Object> values = new LinkedHashMap<>();

    public StandInPersistentDataContainer() {
    }

    @Override
    public <P, C> void set(NamespacedKey key, PersistentDataType<P, C> type, C value) {
        Objects.requireNonNull(key, "The key cannot be null");
        Objects.requireNonNull(type, "The type cannot be null");
        Objects.requireNonNull(value, "The value cannot be null");
        Object primitive = type.toPrimitive(value, this);
        // Only byte, int and String primitives are stored here; any other primitive, such as a
        // long, a double or a nested container, throws IllegalArgumentException, whereas Bukkit's
        // container stores those types as well.
        if (!(primitive instanceof Byte || primitive instanceof Integer || primitive instanceof String)) {
            throw new IllegalArgumentException("Unsupported primitive type " + type.getPrimitiveType().getName());
        }
        values.put(key, primitive);
    }

    @Override
    public <P, C> boolean has(NamespacedKey key, PersistentDataType<P, C> type) {
        Object value = values.get(key);
        return value != null && type.getPrimitiveType().isInstance(value);
    }

    @Override
    public boolean has(NamespacedKey key) {
        return values.containsKey(key);
    }

    @Override
    public <P, C> C get(NamespacedKey key, PersistentDataType<P, C> type) {
        Object value = values.get(key);
        if (value == null) {
            return null;
        }
        if (!type.getPrimitiveType().isInstance(value)) {
            throw new IllegalArgumentException("The found tag " + value.getClass().getSimpleName()
                    + " is not of the type " + type.getPrimitiveType().getSimpleName());
        }
        return type.fromPrimitive(type.getPrimitiveType().cast(value), this);
    }

    @Override
    public <P, C> C getOrDefault(NamespacedKey key, PersistentDataType<P, C> type, C defaultValue) {
        C value = get(key, type);
        return value != null ? value : defaultValue;
    }

    @Override
    public Set<NamespacedKey> getKeys() {
        return Collections.unmodifiableSet(new LinkedHashSet<>(values.keySet()));
    }

    @Override
    public void remove(NamespacedKey key) {
        values.remove(key);
    }

    @Override
    public boolean isEmpty() {
        return values.isEmpty();
    }

    @Override
    public PersistentDataAdapterContext getAdapterContext() {
        return this;
    }

    @Override
    public PersistentDataContainer newPersistentDataContainer() {
        return new StandInPersistentDataContainer();
    }

    /**
     * A copy; the primitives themselves are immutable.
     */
    public StandInPersistentDataContainer copy() {
        StandInPersistentDataContainer copy = new StandInPersistentDataContainer();
        copy.values.putAll(values);
        return copy;
    }

    /**
     * "namespace:key" to the encoded primitive.
     */
    public Map<String, Object> serialize() {
        Map<String, Object> result = new LinkedHashMap<>();
        for (Map.Entry<NamespacedKey, Object> entry : values.entrySet()) {
            Object value = entry.getValue();
            Object encoded;
            if (value instanceof Byte b) {
                encoded = b + "b";
            } else if (value instanceof String s) {
                encoded = "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
            } else {
                encoded = value;
            }
            result.put(entry.getKey().toString(), encoded);
        }
        return result;
    }

    /**
     * Reads {@link #serialize()}. Keys without a namespace are skipped.
     */
    public void deserialize(Map<?, ?> map) {
        for (Map.Entry<?, ?> entry : map.entrySet()) {
            String name = String.valueOf(entry.getKey());
            int colon = name.indexOf(':');
            if (colon < 0 || entry.getValue() == null) {
                continue;
            }
            NamespacedKey key = new NamespacedKey(name.substring(0, colon), name.substring(colon + 1));
            Object value = entry.getValue();
            if (value instanceof Number number) {
                values.put(key, number.intValue());
                continue;
            }
            String text = value.toString();
            if (text.length() >= 2 && text.startsWith("\"") && text.endsWith("\"")) {
                values.put(key, unescape(text.substring(1, text.length() - 1)));
            } else if (text.endsWith("b")) {
                try {
                    values.put(key, Byte.parseByte(text.substring(0, text.length() - 1)));
                } catch (NumberFormatException e) {
                    values.put(key, text);
                }
            } else {
                values.put(key, text);
            }
        }
    }

    private static String unescape(String text) {
        StringBuilder out = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '\\' && i + 1 < text.length()) {
                c = text.charAt(++i);
            }
            out.append(c);
        }
        return out.toString();
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof StandInPersistentDataContainer other && values.equals(other.values);
    }

    @Override
    public int hashCode() {
        return values.hashCode();
    }

    @Override
    public String toString() {
        return serialize().toString();
    }
}
