package cropassets;

import ly.img.android.pesdk.R;

/**
 * Layout resource ids, each one an R field.
 */
public final class CropLayoutResources {
    private CropLayoutResources() {
    }

    public static final int cropItemLayout = R.layout.crop_item_layout;
    public static final int cropMaskItemLayout = R.layout.crop_mask_item_layout;
}
