// Stand-in of the GSit plugin's API for running the plugin without GSit; not the real GSit.
package dev.geco.gsit.model;

import org.bukkit.entity.Player;

/** A player lying down or spinning. */
public record PlayerPose(Player player, Kind kind) {
    public enum Kind { LAY, SPIN }
}
