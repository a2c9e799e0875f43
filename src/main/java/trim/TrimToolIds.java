package trim;

import ly.img.android.pesdk.R;

/**
 * String resource ids, each one an R field.
 */
public final class TrimToolIds {
    private TrimToolIds() {
    }

    public static final int pesdk_trim_title_name = R.string.pesdk_trim_title_name;
    public static final int startTimeFormat = R.string.startTimeFormat;
    public static final int endTimeFormat = R.string.endTimeFormat;
}
