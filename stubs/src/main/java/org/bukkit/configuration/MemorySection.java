// Stand-in of the Bukkit API for the ZenveFen build and tests: only the members the plug-in calls.
package org.bukkit.configuration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A section held in memory. Keys keep their insertion order.
 */
public class MemorySection implements ConfigurationSection {
    protected final Map<String, Object> map = new LinkedHashMap<>();

    protected MemorySection() {
    }

    @Override
    public Set<String> getKeys(boolean deep) {
        return new LinkedHashSet<>(getValues(deep).keySet());
    }

    @Override
    public Map<String, Object> getValues(boolean deep) {
        Map<String, Object> result = new LinkedHashMap<>();
        mapChildrenValues(result, this, "", deep);
        return result;
    }

    private static void mapChildrenValues(Map<String, Object> output, MemorySection section, String prefix, boolean deep) {
        for (Map.Entry<String, Object> entry : section.map.entrySet()) {
            String childPath = prefix + entry.getKey();
            output.put(childPath, entry.getValue());
            if (deep && entry.getValue() instanceof MemorySection child) {
                mapChildrenValues(output, child, childPath + ".", true);
            }
        }
    }

    @Override
    public boolean contains(String path) {
        return get(path) != null;
    }

    @Override
    public boolean isConfigurationSection(String path) {
        return get(path) instanceof ConfigurationSection;
    }

    @Override
    public ConfigurationSection getConfigurationSection(String path) {
        Object val = get(path);
        return val instanceof ConfigurationSection section ? section : null;
    }

    @Override
    public ConfigurationSection createSection(String path) {
        MemorySection section = this;
        int i1 = -1;
        int i2;
        while ((i1 = path.indexOf('.', i2 = i1 + 1)) != -1) {
            section = section.childForWrite(path.substring(i2, i1));
        }
        MemorySection result = new MemorySection();
        section.map.put(path.substring(i2), result);
        return result;
    }

    @Override
    public ConfigurationSection createSection(String path, Map<?, ?> map) {
        ConfigurationSection section = createSection(path);
        for (Map.Entry<?, ?> entry : map.entrySet()) {
            if (entry.getValue() instanceof Map<?, ?> child) {
                section.createSection(entry.getKey().toString(), child);
            } else {
                section.set(entry.getKey().toString(), entry.getValue());
            }
        }
        return section;
    }

    @Override
    public Object get(String path) {
        // Bukkit passes the root defaults' value for this path here; this stub has no defaults, so
        // a missing path gives null. Its paths also always split on '.', where Bukkit reads the
        // separator from the root's options.
        return get(path, null);
    }

    @Override
    public Object get(String path, Object def) {
        if (path.isEmpty()) {
            return this;
        }
        MemorySection section = this;
        int i1 = -1;
        int i2;
        while ((i1 = path.indexOf('.', i2 = i1 + 1)) != -1) {
            Object next = section.map.get(path.substring(i2, i1));
            if (!(next instanceof MemorySection)) {
                return def;
            }
            section = (MemorySection) next;
        }
        Object val = section.map.get(path.substring(i2));
        return val == null ? def : val;
    }

    @Override
    public void set(String path, Object value) {
        MemorySection section = this;
        int i1 = -1;
        int i2;
        while ((i1 = path.indexOf('.', i2 = i1 + 1)) != -1) {
            String node = path.substring(i2, i1);
            if (value == null && !(section.map.get(node) instanceof MemorySection)) {
                // Nothing to remove below a path that does not exist.
                return;
            }
            section = section.childForWrite(node);
        }
        String key = path.substring(i2);
        if (value == null) {
            section.map.remove(key);
        } else if (value instanceof Map<?, ?> child) {
            section.createSection(key, child);
        } else {
            section.map.put(key, value);
        }
    }

    /**
     * The child section under one key, created (replacing any plain value) when missing.
     */
    private MemorySection childForWrite(String node) {
        Object next = map.get(node);
        if (next instanceof MemorySection child) {
            return child;
        }
        MemorySection child = new MemorySection();
        map.put(node, child);
        return child;
    }

    @Override
    public String getString(String path) {
        return getString(path, null);
    }

    @Override
    public String getString(String path, String def) {
        Object val = get(path, def);
        return val != null ? val.toString() : def;
    }

    @Override
    public int getInt(String path) {
        return getInt(path, 0);
    }

    @Override
    public int getInt(String path, int def) {
        Object val = get(path, def);
        return val instanceof Number number ? number.intValue() : def;
    }

    @Override
    public long getLong(String path) {
        return getLong(path, 0L);
    }

    @Override
    public long getLong(String path, long def) {
        Object val = get(path, def);
        return val instanceof Number number ? number.longValue() : def;
    }

    @Override
    public double getDouble(String path) {
        return getDouble(path, 0.0);
    }

    @Override
    public double getDouble(String path, double def) {
        Object val = get(path, def);
        return val instanceof Number number ? number.doubleValue() : def;
    }

    @Override
    public boolean getBoolean(String path) {
        return getBoolean(path, false);
    }

    @Override
    public boolean getBoolean(String path, boolean def) {
        Object val = get(path, def);
        return val instanceof Boolean bool ? bool : def;
    }

    @Override
    public List<?> getList(String path) {
        return getList(path, null);
    }

    @Override
    public List<?> getList(String path, List<?> def) {
        Object val = get(path, def);
        return val instanceof List<?> list ? list : def;
    }

    /**
     * Strings and primitive wrappers are kept (as strings); other entries are skipped. A missing
     * list gives an empty one.
     */
    @Override
    public List<String> getStringList(String path) {
        List<?> list = getList(path);
        List<String> result = new ArrayList<>();
        if (list == null) {
            return result;
        }
        for (Object object : list) {
            if (object instanceof String || object instanceof Number || object instanceof Boolean
                    || object instanceof Character) {
                result.add(String.valueOf(object));
            }
        }
        return result;
    }

    @Override
    public String toString() {
        // Prints the class name and the raw map; Bukkit's version prints the section's path and
        // the root's class name instead.
        return getClass().getSimpleName() + map;
    }
}
