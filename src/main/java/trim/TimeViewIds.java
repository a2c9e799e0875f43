package trim;

import ly.img.android.pesdk.R;

/**
 * View resource ids, each one an R field.
 */
public final class TimeViewIds {
    private TimeViewIds() {
    }

    public static final int startTime = R.id.startTime;
    public static final int endTime = R.id.endTime;
}
