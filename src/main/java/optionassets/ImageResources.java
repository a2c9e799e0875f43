package optionassets;

import ly.img.android.pesdk.R;

/**
 * Drawable resource ids, each one an R field.
 */
public final class ImageResources {
    private ImageResources() {
    }

    public static final int iconType0 = R.drawable.icon_type0;
}
