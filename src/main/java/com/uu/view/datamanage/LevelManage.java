package com.uu.view.datamanage;

/**
 * Tile levels and map scales. Tile level k covers 72000·4^k by 48000·4^k units (1/2560 arc
 * second), from level 0 (about 600 m) to level 4. The map's level is its resolution in metres per
 * pixel; its scale is metres per screen centimetre. Each tile level is drawn while a pixel spans
 * less than twice its tile unit (a 255th of the tile width).
 */
public class LevelManage {

    public static class Level {
        public byte level;
        public int tileWidth;
        public int tileHeight;
    }

    private static final Level[] LEVELS = new Level[5];

    static {
        for (byte k = 0; k < LEVELS.length; k++) {
            LEVELS[k] = new Level();
            LEVELS[k].level = k;
            LEVELS[k].tileWidth = 72000 << (2 * k);
            LEVELS[k].tileHeight = 48000 << (2 * k);
        }
    }

    // the tile level the views draw now
    private static volatile int current;

    public static int getLevel() {
        return current;
    }

    public static int getMaxLevel() {
        return LEVELS.length - 1;
    }

    public static Level getLevel(byte tileLevel) {
        return LEVELS[tileLevel];
    }

    // metres of one tile unit at the tile level
    private static double unitSize(int tileLevel) {
        return LEVELS[tileLevel].tileWidth / 2560.0 * 30 / 255.0;
    }

    /**
     * The tile level for a map level, which the views then draw.
     */
    public static byte selectLevel(double mapLevel) {
        byte k = 0;
        while (k < getMaxLevel() && mapLevel >= 2 * unitSize(k)) {
            k++;
        }
        current = k;
        return k;
    }

    /**
     * The scales (metres per centimetre) a tile level is drawn from and to.
     */
    public static int[] getLevels(byte tileLevel) {
        int from = tileLevel == 0 ? 0 : (int) fromLevel(2 * unitSize(tileLevel - 1));
        int to = (int) fromLevel(2 * unitSize(tileLevel));
        return new int[]{from, to};
    }

    /**
     * A scale as a level on a base-2 scale, for telling when it has changed noticeably.
     */
    public static double getLevel(double scale) {
        return Math.log(toLevel(scale)) / Math.log(2);
    }

    // scale (metres per centimetre) to map level (metres per pixel)
    public static double toLevel(double scale) {
        return scale * 2.54 / DataManager.dpi;
    }

    // map level (metres per pixel) to scale (metres per centimetre)
    public static double fromLevel(double level) {
        return level * DataManager.dpi / 2.54;
    }
}
