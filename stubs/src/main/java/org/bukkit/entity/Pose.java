// Stand-in of the server API for running the plugin outside a real server; not the real API.
package org.bukkit.entity;

/** Body poses of an entity. */
public enum Pose { STANDING, SNEAKING, SWIMMING, SLEEPING, SITTING, SPIN_ATTACK }
