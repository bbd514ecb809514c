// Stand-in of the server API for running the plugin outside a real server; not the real API.
package org.bukkit.event;

/** Something that happened on the server, passed to listeners. */
public abstract class Event {
    public String getEventName() { return getClass().getSimpleName(); }
}
