// Stand-in of the server API for running the plugin outside a real server; not the real API.
package org.bukkit.plugin;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.bukkit.Server;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

/** Loads, enables and disables plugins and dispatches events to their listeners by priority. */
public class PluginManager {
    private final Server server;
    private final List<Plugin> plugins = new ArrayList<>();
    private final List<Handler> handlers = new ArrayList<>();

    private record Handler(Plugin plugin, Listener listener, Method method, Class<?> type, EventHandler info) { }

    public PluginManager(Server server) { this.server = server; }

    /** Builds the plugin's main class from the class loader, gives it its data folder and enables it. */
    public Plugin loadPlugin(PluginDescriptionFile description, ClassLoader loader) {
        if (getPlugin(description.getName()) != null) throw new IllegalArgumentException("Plugin already loaded: " + description.getName());
        JavaPlugin plugin;
        try {
            plugin = Class.forName(description.getMain(), true, loader).asSubclass(JavaPlugin.class)
                    .getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Cannot create main class " + description.getMain(), e);
        }
        plugin.init(server, description, new File(server.getPluginsFolder(), description.getName()), loader);
        plugins.add(plugin);
        try {
            // Enabled at once here; the server's loadPlugin only loads, and enabling is a separate
            // step.
            plugin.onEnable();
        } catch (RuntimeException | Error e) {
            e.printStackTrace();
            server.log("Error occurred while enabling " + description.getName() + ": " + e);
        }
        return plugin;
    }

    public Plugin getPlugin(String name) {
        for (Plugin p : plugins) if (p.getName().equals(name)) return p;
        return null;
    }

    public Plugin[] getPlugins() { return plugins.toArray(new Plugin[0]); }

    /** The default a loaded plugin's plugin.yml declares for the node, or null when none does. */
    public String getPermissionDefault(String node) {
        for (Plugin p : plugins) {
            String d = p.getDescription().getPermissions().get(node.toLowerCase());
            if (d != null) return d;
        }
        return null;
    }

    /** Calls onDisable of every plugin, newest first, and drops their listeners and tasks. */
    public void disablePlugins() {
        for (int i = plugins.size() - 1; i >= 0; i--) {
            Plugin p = plugins.get(i);
            try {
                p.onDisable();
            } catch (RuntimeException | Error e) {
                e.printStackTrace();
                server.log("Error occurred while disabling " + p.getName() + ": " + e);
            }
            handlers.removeIf(h -> h.plugin() == p);
            server.getScheduler().cancelTasks(p);
        }
        plugins.clear();
    }

    public void registerEvents(Listener listener, Plugin plugin) {
        // No check that the plugin is enabled; the server throws when a disabled plugin registers.
        for (Method m : listener.getClass().getDeclaredMethods()) {
            EventHandler info = m.getAnnotation(EventHandler.class);
            if (info == null || m.getParameterCount() != 1 || !Event.class.isAssignableFrom(m.getParameterTypes()[0])) continue;
            m.setAccessible(true);
            handlers.add(new Handler(plugin, listener, m, m.getParameterTypes()[0], info));
        }
    }

    /** Calls every handler accepting the event, LOWEST to MONITOR, skipping ignoreCancelled ones once cancelled. */
    public void callEvent(Event event) {
        List<Handler> matching = new ArrayList<>();
        for (Handler h : handlers) if (h.type().isInstance(event)) matching.add(h);
        matching.sort(Comparator.comparingInt(h -> h.info().priority().ordinal()));
        for (Handler h : matching) {
            if (h.info().ignoreCancelled() && event instanceof Cancellable c && c.isCancelled()) continue;
            try {
                h.method().invoke(h.listener(), event);
            } catch (InvocationTargetException e) {
                e.getCause().printStackTrace();
                server.log("Could not pass event " + event.getEventName() + " to " + h.plugin().getName() + ": " + e.getCause());
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
