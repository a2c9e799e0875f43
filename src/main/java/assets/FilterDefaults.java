package assets;

import ly.img.android.pesdk.R;

/**
 * Drawable resource ids, each one an R field.
 */
public final class FilterDefaults {
    private FilterDefaults() {
    }

    public static final int NONE_THUMBNAIL = R.drawable.imgly_filter_none_thumbnail;
}
