package crop;

import ly.img.android.pesdk.R;

/**
 * String resource ids, each one an R field.
 */
public final class CropResources {
    private CropResources() {
    }

    public static final int cropFree = R.string.pesdk_transform_button_freeCrop;
    public static final int crop1To1 = R.string.pesdk_transform_button_squareCrop;
}
