/*
 * Describes a quote display style read by Gson from JSON: font, colors, background image, shadow,
 * alignment and text-case flags. The color getters pass stored strings through
 * ColorUtils.formatColor and use fixed default colors when the background or text color is
 * missing. changeFontSize cycles the font size through S, L and XL, starting from a size derived
 * from smallText. The typeface getters load .ttf assets and use fallback fonts when loading fails.
 * setDarkModeColors overwrites the background and text colors with app color resources.
 */
package com.velmerel.model;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.google.gson.annotations.SerializedName;
import com.velmerel.jokes.R;
import com.velmerel.utils.ColorUtils;

import java.io.Serializable;
import java.util.ArrayList;

public class Theme implements Serializable {
	public static final String TAG = "theme";
	public static final String FONT_SIZE_L = "L";
	public static final String FONT_SIZE_S = "S";
	public static final String FONT_SIZE_XL = "XL";
	@SerializedName("font")
	private String font;
	@SerializedName("capitalized")
	private  boolean capitalized = false;
	@SerializedName("small_text")
	private  boolean smallText = false;
	@SerializedName("text_color")
	private String textColor;
	/**
	 * Stays null until changeFontSize first runs; while it is null, getThemeFontSize derives S or
	 * L from smallText.
	 */
	private String themeFontSize = null;
	@SerializedName("name")
	private String name = "random";
	@SerializedName("background_color")
	private String backgroundColor;
	@SerializedName("background_image_name")
	private String backgroundImageName;
	private String imagePath;
	@SerializedName("shadow_color")
	private String shadowColor;
	@SerializedName("text_colors")
	private ArrayList<String> textColors;
	@SerializedName("left_aligned")
	private  boolean leftAligned;
	@SerializedName("side_shadow")
	private boolean sideShadow;

	public void changeAligned() {
		leftAligned = !leftAligned;
	}

	public void changeCapitalized() {
		capitalized = !capitalized;
	}

	/**
	 * Cycles S to L, L to XL and XL back to S; an unrecognized stored value is left as it is. With
	 * no stored size it steps from the derived one: small text (S) moves to L, otherwise L moves
	 * to XL, so the first call matches one step from getThemeFontSize.
	 */
	public void changeFontSize() {
		if (themeFontSize != null) {
			switch (themeFontSize) {
				case FONT_SIZE_XL:
					themeFontSize = FONT_SIZE_S;
					break;
				case FONT_SIZE_L:
					themeFontSize = FONT_SIZE_XL;
					break;
				case FONT_SIZE_S:
					themeFontSize = FONT_SIZE_L;
					break;
			}
		} else {
			if (isSmallText()) {
				themeFontSize = FONT_SIZE_L;
			} else {
				themeFontSize = FONT_SIZE_XL;
			}
		}
	}

	public void changeSmallText() {
		smallText = !smallText;
	}

	/**
	 * Getters & Setters
	 */

	public String getBackgroundColor() {
		// A missing or empty background color is replaced by a fixed default before formatting.
		if (backgroundColor == null || backgroundColor.isEmpty())
			return ColorUtils.formatColor("#00000000");
		else
			return ColorUtils.formatColor(backgroundColor);
	}

	public String getBackgroundImageName() {
		return backgroundImageName;
	}

	public String getFont() {
		// The font must have been set from JSON or by setFont, or this call throws
		// NullPointerException.
		return font.toLowerCase();
	}

	public String getImagePath() {
		return imagePath;
	}

	public String getName() {
		return name;
	}

	public String getShadowColor() {
		return ColorUtils.formatColor(shadowColor);
	}

	public String getTextColor() {
		if (textColor != null)
			return ColorUtils.formatColor(textColor);
		else
			return ColorUtils.formatColor("#FFFFFFFF");
	}

	/**
	 * Returns null, not an empty list, when no text_colors were read, so callers must check for
	 * null.
	 */
	public ArrayList<String> getTextColors() {
		ArrayList<String> formattedColors = new ArrayList<>();

		if (textColors != null) {
			for (String color : textColors) {
				formattedColors.add(ColorUtils.formatColor(color));
			}

			return formattedColors;
		} else {
			return null;
		}
	}

	public String getThemeFontSize() {
		if (themeFontSize != null) {
			return themeFontSize;
		} else {
			if (this.isSmallText()) {
				return FONT_SIZE_S;
			} else {
				return FONT_SIZE_L;
			}
		}
	}

	public Typeface getTypeface(Context context) {
		// Example: "Open Sans-Bold" becomes "Open Sans_Bold", then "OpenSans_Bold", and is
		// lowercased only in the path, which loads fonts/opensans_bold.ttf, the same file
		// Font.getTypeface would pick.
		String typefaceName = font.replace("-", "_").replace(" ", "");
		try {
			return Typeface.createFromAsset(context.getAssets(), "fonts/" + typefaceName.toLowerCase() + ".ttf");
		} catch (Exception e) {
			Log.v("FONT ERROR", typefaceName.toLowerCase());
			return Typeface.createFromAsset(context.getAssets(), "fonts/hankengrotesk_bold.ttf");
		}
	}

	/**
	 * Uses the given name rather than this theme's font and only lowercases it, without replacing
	 * dashes or spaces, to load <name>_bold.ttf; if that fails it loads the bundled bold asset.
	 */
	public Typeface getTypefaceBold(String fontName, Context context) {
		try {
			return Typeface.createFromAsset(context.getAssets(), "fonts/" + fontName.toLowerCase() + "_bold.ttf");
		} catch (Exception e) {
			return Typeface.createFromAsset(context.getAssets(), "fonts/avenirnext_bold.ttf");
		}
	}

	/**
	 * If the <name>_italic.ttf file cannot be loaded, it returns the same bold asset that
	 * getTypefaceBold falls back to.
	 */
	public Typeface getTypefaceItalic(String fontName, Context context) {
		try {
			return Typeface.createFromAsset(context.getAssets(), "fonts/" + fontName.toLowerCase() + "_italic.ttf");
		} catch (Exception e) {
			return Typeface.createFromAsset(context.getAssets(), "fonts/avenirnext_bold.ttf");
		}
	}

	/**
	 * Loads fonts/<name>.ttf with the name only lowercased, and falls back to the regular-weight
	 * bundled asset.
	 */
	public Typeface getTypefaceNormal(String fontName, Context context) {
		try {
			return Typeface.createFromAsset(context.getAssets(), "fonts/" + fontName.toLowerCase() + ".ttf");
		} catch (Exception e) {
			return Typeface.createFromAsset(context.getAssets(), "fonts/avenirnext.ttf");
		}
	}

	public boolean isCapitalized() {
		return capitalized;
	}

	public boolean isLeftAligned() {
		return leftAligned;
	}

	public boolean isSideShadow() {
		return sideShadow;
	}

	public boolean isSmallText() {
		return smallText;
	}

	public void setBackgroundColor(String backgroundColor) {
		this.backgroundColor = backgroundColor;
	}

	public void setBackgroundImageName(String backgroundImageName) {
		this.backgroundImageName = backgroundImageName;
	}

	public void setFont(String font) {
		this.font = font;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setShadowColor(String shadowColor) {
		this.shadowColor = shadowColor;
	}

	public void setTextColor(String textColor) {
		this.textColor = textColor;
	}

	/**
	 * Dark mode's colours for the Default theme: the backgroundDarkMode page and white text.
	 */
	public void setDarkModeColors(Context context) {
		// Masks off the alpha byte and prints the remaining RGB as six uppercase hex digits. For
		// example, an opaque 0xFF1A1A1A becomes "#1A1A1A", which the color getters then format.
		backgroundColor = String.format("#%06X", 0xFFFFFF & ContextCompat.getColor(context, R.color.backgroundDarkMode));
		textColor = String.format("#%06X", 0xFFFFFF & ContextCompat.getColor(context, R.color.white));
	}
}
