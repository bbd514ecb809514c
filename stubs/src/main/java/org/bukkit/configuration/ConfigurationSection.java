// Stand-in of the server API for running the plugin outside a real server; not the real API.
package org.bukkit.configuration;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A tree of values addressed by dotted paths ("a.b.c"). Getters without a default fall back to the
 * root's defaults; getters with a default use that default instead.
 */
public interface ConfigurationSection {
    /** Keys in insertion order; deep also lists nested keys as dotted paths. */
    Set<String> getKeys(boolean deep);

    /** Keys mapped to values (nested sections as sections); deep also lists nested paths. */
    Map<String, Object> getValues(boolean deep);

    boolean contains(String path);

    Object get(String path);

    Object get(String path, Object def);

    /** Sets a value, creating intermediate sections; null removes it, a Map becomes a section. */
    void set(String path, Object value);

    String getString(String path);

    String getString(String path, String def);

    int getInt(String path);

    int getInt(String path, int def);

    long getLong(String path);

    long getLong(String path, long def);

    double getDouble(String path);

    double getDouble(String path, double def);

    boolean getBoolean(String path);

    boolean getBoolean(String path, boolean def);

    List<?> getList(String path);

    List<?> getList(String path, List<?> def);

    /** Strings (and numbers, booleans as text) of the list; empty when missing. */
    List<String> getStringList(String path);

    /** The maps of the list; empty when missing. */
    List<Map<?, ?>> getMapList(String path);

    ConfigurationSection getConfigurationSection(String path);

    boolean isConfigurationSection(String path);

    ConfigurationSection createSection(String path);

    ConfigurationSection createSection(String path, Map<?, ?> values);

    /** The last key of this section's path ("" for the root). */
    String getName();

    /** The dotted path from the root ("" for the root). */
    String getCurrentPath();
}
