package frame;

import ly.img.android.pesdk.R;

/**
 * View resource ids, each one an R field.
 */
public final class FrameViewIds {
    private FrameViewIds() {
    }

    public static final int seekSlider = R.id.seekSlider;
    public static final int quickOptionList = R.id.quickOptionList;
}
