package composition;

import ly.img.android.pesdk.R;

/**
 * View resource ids, each one an R field.
 */
public final class ViewIds {
    private ViewIds() {
    }

    public static final int quickOptionList = R.id.quickOptionList;
    public static final int trimSlider = R.id.trimSlider;
}
