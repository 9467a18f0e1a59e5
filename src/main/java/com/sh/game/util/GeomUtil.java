package com.sh.game.util;

public final class GeomUtil {

    private GeomUtil() {
    }

    /**
     * Manhattan distance between two grid cells (cells that share a side are 1 apart).
     */
    public static int gridDistance(int x1, int y1, int x2, int y2) {
        return Math.abs(x1 - x2) + Math.abs(y1 - y2);
    }
}
