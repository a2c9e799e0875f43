package uiresources;

import ly.img.android.pesdk.R;

/**
 * Colour resource ids, each one an R field.
 */
public final class ColorIds {
    private ColorIds() {
    }

    public static final int tooltipBackground = R.color.tooltipBackground;
    public static final int tooltipText = R.color.tooltipText;
}
