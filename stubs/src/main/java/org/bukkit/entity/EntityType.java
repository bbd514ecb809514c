// Stand-in of the server API for running the plugin outside a real server; not the real API.
package org.bukkit.entity;

/** Kinds of entity the stand-in knows. */
public enum EntityType { PLAYER, ARMOR_STAND, ZOMBIE }
