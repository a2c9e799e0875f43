package common;

/**
 * String resource ids, each one an R field.
 */
public final class StringIds {
    private StringIds() {
    }

    public static final int pesdk_color_title_removeBackground = R.string.pesdk_color_title_removeBackground;
    public static final int pesdk_videoRegionOfInterest_option_mute_title_name = R.string.pesdk_videoRegionOfInterest_option_mute_title_name;
}
