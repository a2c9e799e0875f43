package trim;

import ly.img.android.pesdk.R;

/**
 * View resource ids, each one an R field.
 */
public final class TrimViewIds {
    private TrimViewIds() {
    }

    public static final int endTimeText = R.id.endTimeText;
    public static final int playToggle = R.id.playToggle;
    public static final int startTimeText = R.id.startTimeText;
    public static final int trimSlider = R.id.trimSlider;
}
