package filterui;

import ly.img.android.pesdk.R;

/**
 * String resource ids, each one an R field.
 */
public final class FilterToolIds {
    private FilterToolIds() {
    }

    public static final int VALUE_FORMAT = R.string.imgly_filter_value_format;
}
