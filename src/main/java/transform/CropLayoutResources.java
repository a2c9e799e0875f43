package transform;

import ly.img.android.pesdk.R;

/**
 * Layout resource ids, each one an R field.
 */
public final class CropLayoutResources {
    private CropLayoutResources() {
    }

    public static final int transformPanel = R.layout.imgly_panel_transform;
}
