// Stand-in of the server API for running the plugin outside a real server; not the real API.
package org.bukkit.event;

/** An event a listener can cancel. */
public interface Cancellable {
    boolean isCancelled();
    void setCancelled(boolean cancel);
}
