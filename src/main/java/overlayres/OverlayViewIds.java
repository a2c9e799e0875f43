package overlayres;

import ly.img.android.pesdk.R;

/**
 * View resource ids, each one an R field.
 */
public final class OverlayViewIds {
    private OverlayViewIds() {
    }

    public static final int optionsPanel = R.id.optionsPanel;
    public static final int seekSlider = R.id.seekSlider;
    public static final int blendModeList = R.id.blendModeList;
}
