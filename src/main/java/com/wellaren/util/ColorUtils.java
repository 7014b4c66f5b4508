/*
 * Chooses black or white to draw on a given colour.
 */
package com.wellaren.util;

import android.graphics.Color;

public final class ColorUtils {
    private ColorUtils() {
    }

    /**
     * The colour that reads on the given one: white (-1) on a dark colour, black on a light one,
     * by its perceived brightness.
     */
    public static int getContrastColor(int color) {
        // For #FFEB3B: 0.299·255 + 0.587·235 + 0.114·59 ≈ 220.9, which is not below 128, so the
        // result is black.
        double brightness = 0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color);
        return brightness < 128 ? Color.WHITE : Color.BLACK;
    }
}
