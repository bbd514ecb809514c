// Stand-in of the server API for running the plugin outside a real server; not the real API.
package org.bukkit;

import java.util.Locale;
import org.bukkit.plugin.Plugin;

/** A key "namespace:key" whose namespace is the owning plugin's lower-cased name. */
public class NamespacedKey {
    private final String namespace;
    private final String key;

    public NamespacedKey(Plugin plugin, String key) {
        if (plugin == null || key == null) throw new IllegalArgumentException("plugin and key are required");
        this.namespace = plugin.getName().toLowerCase(Locale.ROOT);
        // Upper-case keys throw here; Bukkit lower-cases the key first.
        if (!key.matches("[a-z0-9/._-]+")) throw new IllegalArgumentException("Invalid key: " + key);
        this.key = key;
    }

    public String getNamespace() { return namespace; }
    public String getKey() { return key; }

    @Override
    public boolean equals(Object o) {
        return o instanceof NamespacedKey k && k.namespace.equals(namespace) && k.key.equals(key);
    }

    @Override
    public int hashCode() { return namespace.hashCode() * 31 + key.hashCode(); }

    @Override
    public String toString() { return namespace + ":" + key; }
}
