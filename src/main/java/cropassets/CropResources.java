package cropassets;

import ly.img.android.pesdk.R;

/**
 * String resource ids, each one an R field.
 */
public final class CropResources {
    private CropResources() {
    }

    public static final int cropFreeLabel = R.string.pesdk_transform_button_freeCrop;
    public static final int cropResetLabel = R.string.pesdk_transform_button_reset;
}
