package resources;

/**
 * Attribute ids read by themes.ThemeUtils.
 */
public class Attr {
    public static final int theme = androidx.appcompat.R.attr.theme;
    public static final int textAppearance = android.R.attr.textAppearance;
}
