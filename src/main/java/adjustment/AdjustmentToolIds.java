/*
 * Gives the adjustment panel's title and each adjustment tool's label as constants, so callers
 * reach a label through one field. The tool3 to tool15 names match those in ToolIconPaths, whose
 * set has no tool14.
 */
package adjustment;

/**
 * String resource ids, each one an R field.
 */
public final class AdjustmentToolIds {
    /**
     * Holds constants only, so no instance is made.
     */
    private AdjustmentToolIds() {
    }

    public static final int pesdk_adjustments_title_name = R.string.pesdk_adjustments_title_name;
    public static final int tool3 = R.string.pesdk_adjustment_button_gamma;
    public static final int tool4 = R.string.pesdk_adjustment_button_clarity;
    public static final int tool5 = R.string.pesdk_adjustment_button_contrast;
    public static final int tool6 = R.string.pesdk_adjustment_button_saturation;
    public static final int tool7 = R.string.pesdk_adjustment_button_brightness;
    public static final int tool8 = R.string.pesdk_adjustment_button_temperature;
    public static final int tool9 = R.string.pesdk_adjustment_button_highlights;
    public static final int tool10 = R.string.pesdk_adjustment_button_exposure;
    public static final int tool11 = R.string.pesdk_adjustment_button_shadows;
    public static final int tool12 = R.string.pesdk_adjustment_button_blacks;
    public static final int tool13 = R.string.pesdk_adjustment_button_whites;
    /**
     * Points at the reset title, not an adjustment button, and ToolIconPaths has no tool14 to pair
     * with it.
     */
    public static final int tool14 = R.string.pesdk_adjustment_title_reset;
    public static final int tool15 = R.string.pesdk_adjustment_title_sharpness;
}
