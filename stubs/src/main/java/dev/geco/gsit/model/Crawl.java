// Stand-in of the GSit plugin's API for running the plugin without GSit; not the real GSit.
package dev.geco.gsit.model;

import org.bukkit.entity.Player;

/** A player crawling. */
public record Crawl(Player player) { }
