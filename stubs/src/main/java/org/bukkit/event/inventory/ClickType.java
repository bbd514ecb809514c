// Stand-in of the server API for running the plugin outside a real server; not the real API.
package org.bukkit.event.inventory;

/** Which mouse button clicked a slot. */
public enum ClickType {
    /**
     * Only two values in this stub, unlike the server's enum.
     */
    LEFT, RIGHT;

    public boolean isLeftClick() { return this == LEFT; }
    public boolean isRightClick() { return this == RIGHT; }
}
