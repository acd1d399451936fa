package net.gallatia.ozlotto;

/**
 * The text size setting. The FONT_STYLE preference stores a constant's name, and MainActivity
 * applies its style to the theme before its views inflate.
 */
public enum FontStyle {
    Small(R.style.FontStyle_Small),
    Medium(R.style.FontStyle_Medium),
    Large(R.style.FontStyle_Large);

    private final int styleResId;

    FontStyle(int styleResId) {
        this.styleResId = styleResId;
    }

    public int getStyleResId() {
        return styleResId;
    }
}
