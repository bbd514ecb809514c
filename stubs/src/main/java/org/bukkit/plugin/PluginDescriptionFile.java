// Stand-in of the server API for running the plugin outside a real server; not the real API.
package org.bukkit.plugin;

import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

/** A plugin's plugin.yml: name, version, main class, commands and permission defaults. */
public class PluginDescriptionFile {
    private final String name, version, main;
    private final Map<String, Map<String, Object>> commands = new LinkedHashMap<>();
    private final Map<String, String> permissions = new LinkedHashMap<>();

    public PluginDescriptionFile(InputStream in) {
        Map<?, ?> root = new Yaml().load(in);
        if (root == null || root.get("name") == null || root.get("main") == null) {
            throw new IllegalArgumentException("plugin.yml needs a name and a main class");
        }
        name = String.valueOf(root.get("name"));
        main = String.valueOf(root.get("main"));
        // A missing version becomes the text "null"; the server refuses such a plugin.yml.
        version = String.valueOf(root.get("version"));
        if (root.get("commands") instanceof Map<?, ?> cmds) {
            cmds.forEach((k, v) -> {
                Map<String, Object> meta = new LinkedHashMap<>();
                if (v instanceof Map<?, ?> m) m.forEach((mk, mv) -> meta.put(String.valueOf(mk), mv));
                commands.put(String.valueOf(k), meta);
            });
        }
        if (root.get("permissions") instanceof Map<?, ?> perms) {
            perms.forEach((k, v) -> {
                Object def = v instanceof Map<?, ?> m ? m.get("default") : null;
                permissions.put(String.valueOf(k).toLowerCase(), normalise(def));
            });
        }
    }

    /** "true", "false", "op" or "not op" (a missing default is "op"). */
    private static String normalise(Object def) {
        String d = def == null ? "op" : String.valueOf(def).trim().toLowerCase();
        return switch (d) {
            case "true", "false" -> d;
            case "not op", "notop", "!op", "not_op", "non-op" -> "not op";
            // Unknown values fall back to op here; the server rejects them.
            default -> "op";
        };
    }

    public String getName() { return name; }
    public String getVersion() { return version; }
    public String getMain() { return main; }
    public Map<String, Map<String, Object>> getCommands() { return commands; }

    /** Permission node → its declared default. */
    public Map<String, String> getPermissions() { return permissions; }
}
