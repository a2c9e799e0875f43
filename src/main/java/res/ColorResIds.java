package res;

/**
 * String resource ids, each one an R field.
 */
public final class ColorResIds {
    private ColorResIds() {
    }

    public static final int imgly_color_icon = R.string.imgly_color_icon;
    public static final int imgly_color_none_name = R.string.imgly_color_none_name;
}
