package com.velmerel.utils;

import android.graphics.Color;

/**
 * Colours of themes are stored as "#RRGGBB" or, with alpha last, "#RRGGBBAA" (themes.json, and
 * MakeThemeActivity moves the alpha to the end). Android's Color.parseColor wants "#AARRGGBB".
 */
public class ColorUtils {

    /**
     * Turns a stored colour into a string Color.parseColor reads: "#RRGGBBAA" becomes
     * "#AARRGGBB", "#RGB" becomes "#RRGGBB", a missing "#" is added and "#RRGGBB" stays as it is.
     * Null stays null (for example a theme without shadow); anything else is returned trimmed.
     */
    public static String formatColor(String color) {
        if (color == null) {
            return null;
        }
        String hex = color.trim();
        if (hex.startsWith("#")) {
            hex = hex.substring(1);
        }
        if (!hex.matches("[0-9a-fA-F]+")) {
            return color.trim();
        }
        switch (hex.length()) {
            case 3:
                return "#" + hex.charAt(0) + hex.charAt(0) + hex.charAt(1) + hex.charAt(1)
                        + hex.charAt(2) + hex.charAt(2);
            case 6:
                return "#" + hex;
            case 8:
                return "#" + hex.substring(6, 8) + hex.substring(0, 6);
            default:
                return color.trim();
        }
    }

    /**
     * True when the colour's perceived brightness (ITU-R BT.601 weights) is below the middle, so
     * light content reads better on it. Alpha is ignored.
     */
    public static boolean isDarkColor(int color) {
        double brightness = (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)) / 255;
        return brightness < 0.5;
    }
}
