/*
 * Maps color names and color tool names to string ids as static int fields, with some names
 * sharing one id.
 */
package resources;

/**
 * String resource ids, each one an R field.
 */
public final class ColorResIds {
    private ColorResIds() {
    }

    /**
     * pipette and colorPicker hold the same id, so code that compares ids cannot tell them apart,
     * and a change to that resource shows under both names.
     */
    public static final int pipette = R.string.titleColorPipette;
    public static final int colorPicker = R.string.titleColorPipette;
    /**
     * Sixteen color names follow, each with its own title string.
     */
    public static final int transparent = R.string.titleTransparent;
    public static final int white = R.string.titleWhite;
    public static final int gray = R.string.titleGray;
    public static final int black = R.string.titleBlack;
    public static final int lightBlue = R.string.titleLightBlue;
    public static final int blue = R.string.titleBlue;
    public static final int purple = R.string.titlePurple;
    public static final int orchid = R.string.titleOrchid;
    public static final int pink = R.string.titlePink;
    public static final int red = R.string.titleRed;
    public static final int orange = R.string.titleOrange;
    public static final int gold = R.string.titleGold;
    public static final int yellow = R.string.titleYellow;
    public static final int lime = R.string.titleLime;
    public static final int green = R.string.titleGreen;
    public static final int turquoise = R.string.titleTurquoise;
    public static final int playPauseOption = R.string.pesdk_videoRegionOfInterest_option_mute_title_name;
}
