package com.zenvefen.model;

import java.util.HashMap;
import java.util.Map;

/**
 * One pre-potion entry of a gamemode. Defaults: off, amplifier 0 (level I) and 180 seconds, so
 * switching an effect on works without setting a duration first.
 */
public class PrepotData {
    private boolean enabled = false;
    private int amplifier = 0;
    private int durationSeconds = 180;

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public int getAmplifier() {
        return amplifier;
    }

    public void setAmplifier(int amplifier) {
        this.amplifier = amplifier;
    }

    public int getDurationSeconds() {
        return durationSeconds;
    }

    public void setDurationSeconds(int durationSeconds) {
        this.durationSeconds = durationSeconds;
    }

    public Map<String, Object> toMap() {
        Map<String, Object> map = new HashMap<>();
        map.put("enabled", enabled);
        map.put("amplifier", amplifier);
        map.put("durationSeconds", durationSeconds);
        return map;
    }

    /**
     * A null map gives the defaults. Values may be numbers, booleans or their text forms; a
     * missing or unparseable value keeps its default.
     */
    public static PrepotData fromMap(Map<String, Object> map) {
        PrepotData data = new PrepotData();
        if (map == null) {
            return data;
        }
        data.enabled = Boolean.parseBoolean(String.valueOf(map.getOrDefault("enabled", false)));
        data.amplifier = readInt(map.get("amplifier"), data.amplifier);
        data.durationSeconds = readInt(map.get("durationSeconds"), data.durationSeconds);
        return data;
    }

    private static int readInt(Object value, int def) {
        if (value instanceof Number number) {
            return number.intValue();
        }
        if (value == null) {
            return def;
        }
        try {
            return Integer.parseInt(String.valueOf(value).trim());
        } catch (NumberFormatException ignored) {
            return def;
        }
    }
}
