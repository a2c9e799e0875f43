package crop;

import ly.img.android.pesdk.R;

/**
 * Drawable resource ids, each one an R field.
 */
public final class CropIconPaths {
    private CropIconPaths() {
    }

    public static final int cropFree = R.drawable.imgly_icon_crop_free;
}
