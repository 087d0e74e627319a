package com.velmerel.managers;

import com.velmerel.model.Font;

import java.util.ArrayList;
import java.util.TreeMap;

/**
 * The fonts offered when making a theme, grouped by family. A font's typeface id is its asset
 * name: Font.getTypeface loads "fonts/" + id lowercased, "-" as "_" and spaces removed + ".ttf",
 * so "DejaVuSerif-Bold" is assets/fonts/dejavuserif_bold.ttf. The id picked is stored as the
 * theme's font.
 */
public class FontsThemeManager {

    /**
     * Family title → its faces, ordered by title. Each title is a Font too, showing the family's
     * regular face, and is selectable on its own.
     */
    public static TreeMap<Font, ArrayList<Font>> getFonts() {
        TreeMap<Font, ArrayList<Font>> fonts = new TreeMap<>();
        addFamily(fonts, "DejaVu Sans", "DejaVuSans");
        addFamily(fonts, "DejaVu Serif", "DejaVuSerif");
        addFamily(fonts, "DejaVu Sans Mono", "DejaVuSansMono");
        return fonts;
    }

    private static void addFamily(TreeMap<Font, ArrayList<Font>> fonts, String name, String typeface) {
        ArrayList<Font> faces = new ArrayList<>();
        faces.add(new Font(name, typeface));
        faces.add(new Font(name + " Bold", typeface + "-Bold"));
        faces.add(new Font(name + " Italic", typeface + "-Italic"));
        fonts.put(new Font(name, typeface), faces);
    }
}
