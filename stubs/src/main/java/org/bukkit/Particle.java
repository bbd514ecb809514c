// Stand-in of the server API for running the plugin outside a real server; not the real API.
package org.bukkit;

/** Particle kinds the plugin shows. DUST takes a {@link DustOptions} as its data. */
public enum Particle {
    DUST, HEART, CRIT, ENCHANT, SMOKE, FALLING_WATER, HAPPY_VILLAGER;

    /** Colour and size of a DUST particle. */
    public static class DustOptions {
        private final Color color;
        private final float size;

        public DustOptions(Color color, float size) {
            if (color == null) throw new IllegalArgumentException("color");
            this.color = color;
            this.size = size;
        }

        public Color getColor() { return color; }
        public float getSize() { return size; }
    }
}
