// Stand-in of the GSit plugin's API for running the plugin without GSit; not the real GSit.
package dev.geco.gsit.model;

import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Entity;

/** An entity sitting on an invisible stand. */
public record Seat(Entity entity, ArmorStand stand) { }
