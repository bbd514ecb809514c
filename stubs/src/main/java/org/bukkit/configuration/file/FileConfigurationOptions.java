// Stand-in of the server API for running the plugin outside a real server; not the real API.
package org.bukkit.configuration.file;

/** Options of a file configuration. */
public class FileConfigurationOptions {
    private boolean copyDefaults;

    /** Whether saving (and listing keys) includes the defaults, merged under the values. */
    public boolean copyDefaults() { return copyDefaults; }

    public FileConfigurationOptions copyDefaults(boolean value) {
        copyDefaults = value;
        return this;
    }
}
