/*
 * Gives each adjustment tool's icon as a constant, under the same toolN name its label has in
 * AdjustmentToolIds, so one name finds both.
 */
package adjustment;

/**
 * Drawable resource ids, each one an R field.
 */
public final class ToolIconPaths {
    /**
     * Holds constants only, so no instance is made.
     */
    private ToolIconPaths() {
    }

    public static final int tool3 = R.drawable.pesdk_ic_adjust_gamma;
    public static final int tool4 = R.drawable.pesdk_ic_adjust_clarity;
    public static final int tool5 = R.drawable.pesdk_ic_adjust_contrast;
    public static final int tool6 = R.drawable.pesdk_ic_adjust_saturation;
    public static final int tool7 = R.drawable.pesdk_ic_adjust_brightness;
    public static final int tool8 = R.drawable.pesdk_ic_adjust_temperature;
    public static final int tool9 = R.drawable.pesdk_ic_adjust_highlights;
    public static final int tool10 = R.drawable.pesdk_ic_adjust_exposure;
    public static final int tool11 = R.drawable.pesdk_ic_adjust_shadows;
    public static final int tool12 = R.drawable.pesdk_ic_adjust_blacks;
    public static final int tool13 = R.drawable.pesdk_ic_adjust_whites;
    /**
     * Follows tool13 directly: there is no tool14 icon, since that label is the reset title.
     */
    public static final int tool15 = R.drawable.pesdk_ic_adjust_sharpness;
}
