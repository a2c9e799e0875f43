package theme;

import ly.img.android.pesdk.R;

/**
 * Theme attribute resource ids, each one an R field.
 */
public final class ThemeKeys {
    private ThemeKeys() {
    }

    public static final int frameStripVisible = R.attr.frameStripVisible;
    public static final int rangeOverlayVisible = R.attr.rangeOverlayVisible;
    public static final int timeLabelsVisible = R.attr.timeLabelsVisible;
    public static final int minimumDurationVisible = R.attr.minimumDurationVisible;
}
