// Stand-in of the server API for running the plugin outside a real server; not the real API.
package org.bukkit.plugin;

import java.io.File;
import java.util.logging.Logger;

import org.bukkit.Server;

/** A loaded plugin, as the server hands it to the scheduler, the event bus and namespaced keys. */
public interface Plugin {
    String getName();
    PluginDescriptionFile getDescription();
    File getDataFolder();
    Server getServer();
    Logger getLogger();
    void onEnable();
    void onDisable();
}
