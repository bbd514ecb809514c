// Stand-in of the server API for running the plugin outside a real server; not the real API.
package org.bukkit;

/** Item and block kinds the plugin and the console use. */
public enum Material {
    AIR, STONE, DIRT, DIAMOND, POPPY, BLUE_ORCHID, SUNFLOWER, OAK_STAIRS,
    WHITE_BED(1), GREEN_BED(1), RED_BED(1), SLIME_BALL, NAUTILUS_SHELL, WRITTEN_BOOK(16), BOOK,
    PLAYER_HEAD, ARROW, CHEST, ENDER_CHEST, NETHER_STAR, BARRIER, GOLD_BLOCK,
    WHITE_STAINED_GLASS_PANE, ORANGE_STAINED_GLASS_PANE, MAGENTA_STAINED_GLASS_PANE,
    LIGHT_BLUE_STAINED_GLASS_PANE, YELLOW_STAINED_GLASS_PANE, LIME_STAINED_GLASS_PANE,
    PINK_STAINED_GLASS_PANE, GRAY_STAINED_GLASS_PANE, LIGHT_GRAY_STAINED_GLASS_PANE,
    CYAN_STAINED_GLASS_PANE, PURPLE_STAINED_GLASS_PANE, BLUE_STAINED_GLASS_PANE,
    BROWN_STAINED_GLASS_PANE, GREEN_STAINED_GLASS_PANE, RED_STAINED_GLASS_PANE, BLACK_STAINED_GLASS_PANE;

    private final int maxStack;

    Material() { this(64); }

    Material(int maxStack) { this.maxStack = maxStack; }

    public boolean isAir() { return this == AIR; }

    /** How many fit in one inventory slot. */
    public int getMaxStackSize() { return maxStack; }
}
