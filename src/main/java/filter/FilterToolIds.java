package filter;

import ly.img.android.pesdk.R;

/**
 * String resource ids, each one an R field.
 */
public final class FilterToolIds {
    private FilterToolIds() {
    }

    public static final int pesdk_filter_title_name = R.string.pesdk_filter_title_name;
}
