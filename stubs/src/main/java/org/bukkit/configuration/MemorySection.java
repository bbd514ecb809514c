// Stand-in of the server API for running the plugin outside a real server; not the real API.
package org.bukkit.configuration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.bukkit.configuration.file.FileConfiguration;

/** A configuration section kept in memory: an ordered map whose section values are child sections. */
public class MemorySection implements ConfigurationSection {
    protected final Map<String, Object> map = new LinkedHashMap<>();
    private final MemorySection parent;
    private final String name;

    /** A root section. */
    protected MemorySection() {
        this(null, "");
    }

    protected MemorySection(MemorySection parent, String name) {
        this.parent = parent;
        this.name = name;
    }

    @Override
    public String getName() { return name; }

    @Override
    public String getCurrentPath() {
        if (parent == null) return "";
        String up = parent.getCurrentPath();
        return up.isEmpty() ? name : up + "." + name;
    }

    public ConfigurationSection getParent() { return parent; }

    private MemorySection root() {
        MemorySection s = this;
        while (s.parent != null) s = s.parent;
        return s;
    }

    /** The root's defaults, when the root is a file configuration that has some. */
    private ConfigurationSection rootDefaults() {
        return root() instanceof FileConfiguration fc ? fc.getDefaults() : null;
    }

    private boolean copyDefaults() {
        return root() instanceof FileConfiguration fc && fc.options().copyDefaults() && fc.getDefaults() != null;
    }

    private String fullPath(String path) {
        String here = getCurrentPath();
        return here.isEmpty() ? path : here + "." + path;
    }

    /** The defaults' value at a path below this section, or null. */
    protected Object getDefault(String path) {
        ConfigurationSection d = rootDefaults();
        return d == null ? null : d.get(fullPath(path));
    }

    private ConfigurationSection defaultSection() {
        ConfigurationSection d = rootDefaults();
        if (d == null) return null;
        return parent == null ? d : d.getConfigurationSection(getCurrentPath());
    }

    @Override
    public Set<String> getKeys(boolean deep) {
        return new LinkedHashSet<>(getValues(deep).keySet());
    }

    /** With copyDefaults on, the defaults' entries come first and this section's values override them. */
    @Override
    public Map<String, Object> getValues(boolean deep) {
        Map<String, Object> out = new LinkedHashMap<>();
        if (copyDefaults()) {
            ConfigurationSection d = defaultSection();
            if (d != null) out.putAll(d.getValues(deep));
        }
        for (Map.Entry<String, Object> e : map.entrySet()) {
            out.put(e.getKey(), e.getValue());
            if (deep && e.getValue() instanceof ConfigurationSection child) {
                for (Map.Entry<String, Object> c : child.getValues(true).entrySet()) {
                    out.put(e.getKey() + "." + c.getKey(), c.getValue());
                }
            }
        }
        return out;
    }

    @Override
    public boolean contains(String path) { return get(path) != null; }

    @Override
    public Object get(String path) { return get(path, getDefault(path)); }

    @Override
    public Object get(String path, Object def) {
        if (path.isEmpty()) return this;
        String[] keys = path.split("\\.", -1);
        MemorySection sec = this;
        for (int i = 0; i < keys.length - 1; i++) {
            if (!(sec.map.get(keys[i]) instanceof MemorySection child)) return def;
            sec = child;
        }
        Object v = sec.map.get(keys[keys.length - 1]);
        return v != null ? v : def;
    }

    /** The section holding the last key of the path, created on the way when create is true. */
    private MemorySection holder(String[] keys, boolean create) {
        MemorySection sec = this;
        for (int i = 0; i < keys.length - 1; i++) {
            Object o = sec.map.get(keys[i]);
            MemorySection child;
            if (o instanceof MemorySection m) {
                child = m;
            } else {
                if (!create) return null;
                child = new MemorySection(sec, keys[i]);
                sec.map.put(keys[i], child);
            }
            sec = child;
        }
        return sec;
    }

    @Override
    public void set(String path, Object value) {
        String[] keys = path.split("\\.", -1);
        MemorySection sec = holder(keys, value != null);
        if (sec == null) return;
        String key = keys[keys.length - 1];
        if (value == null) {
            sec.map.remove(key);
        } else if (value instanceof Map<?, ?> m) {
            sec.createSection(key, m);
        } else if (value instanceof ConfigurationSection cs) {
            sec.createSection(key, cs.getValues(false));
        } else {
            sec.map.put(key, value);
        }
    }

    @Override
    public ConfigurationSection createSection(String path) {
        return createSection(path, Map.of());
    }

    /** Creates (or replaces) the section at the path, filled from the map; nested maps become sections, dotted keys nest. */
    @Override
    public ConfigurationSection createSection(String path, Map<?, ?> values) {
        String[] keys = path.split("\\.", -1);
        MemorySection sec = holder(keys, true);
        String key = keys[keys.length - 1];
        MemorySection child = new MemorySection(sec, key);
        sec.map.put(key, child);
        for (Map.Entry<?, ?> e : values.entrySet()) {
            child.set(String.valueOf(e.getKey()), e.getValue());
        }
        return child;
    }

    @Override
    public String getString(String path) { return str(get(path), null); }

    @Override
    public String getString(String path, String def) { return str(get(path, def), def); }

    private static String str(Object v, String def) { return v != null ? v.toString() : def; }

    @Override
    public int getInt(String path) { return num(get(path), 0).intValue(); }

    @Override
    public int getInt(String path, int def) { return num(get(path, def), def).intValue(); }

    @Override
    public long getLong(String path) { return num(get(path), 0).longValue(); }

    @Override
    public long getLong(String path, long def) { return num(get(path, def), def).longValue(); }

    @Override
    public double getDouble(String path) { return num(get(path), 0).doubleValue(); }

    @Override
    public double getDouble(String path, double def) { return num(get(path, def), def).doubleValue(); }

    /** The value as a number (numeric text is parsed), or def. */
    private static Number num(Object v, Number def) {
        // Numeric text is parsed here, so "12" gives 12, unlike Bukkit, whose getInt, getLong and
        // getDouble return the default for any string value.
        if (v instanceof Number n) return n;
        if (v instanceof String s) {
            try {
                return Long.parseLong(s.trim());
            } catch (NumberFormatException e) {
                try {
                    return Double.parseDouble(s.trim());
                } catch (NumberFormatException e2) {
                    return def;
                }
            }
        }
        return def;
    }

    @Override
    public boolean getBoolean(String path) { return get(path) instanceof Boolean b && b; }

    @Override
    public boolean getBoolean(String path, boolean def) { return get(path, def) instanceof Boolean b ? b : def; }

    @Override
    public List<?> getList(String path) { return get(path) instanceof List<?> l ? l : null; }

    @Override
    public List<?> getList(String path, List<?> def) { return get(path, def) instanceof List<?> l ? l : def; }

    @Override
    public List<String> getStringList(String path) {
        List<String> out = new ArrayList<>();
        List<?> list = getList(path);
        if (list != null) {
            for (Object o : list) {
                if (o instanceof String || o instanceof Number || o instanceof Boolean || o instanceof Character) {
                    out.add(o.toString());
                }
            }
        }
        return out;
    }

    @Override
    public List<Map<?, ?>> getMapList(String path) {
        List<Map<?, ?>> out = new ArrayList<>();
        List<?> list = getList(path);
        if (list != null) {
            for (Object o : list) {
                // Sections found in the list are turned into maps too, where Bukkit's getMapList
                // keeps only Map elements.
                if (o instanceof Map<?, ?> m) out.add(m);
                else if (o instanceof ConfigurationSection cs) out.add(cs.getValues(false));
            }
        }
        return out;
    }

    /** The section at the path; when only the defaults have it, the defaults' section. */
    @Override
    public ConfigurationSection getConfigurationSection(String path) {
        // When only the defaults have a section at the path, this hands back the defaults' own
        // section, whereas Bukkit creates a new empty section at that path in this configuration
        // and returns it.
        return get(path) instanceof ConfigurationSection cs ? cs : null;
    }

    @Override
    public boolean isConfigurationSection(String path) { return get(path) instanceof ConfigurationSection; }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[path='" + getCurrentPath() + "']";
    }
}
