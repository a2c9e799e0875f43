package cropui;

import ly.img.android.pesdk.R;

/**
 * View resource ids, each one an R field.
 */
public final class CropViewIds {
    private CropViewIds() {
    }

    public static final int CONTENT_HOLDER = R.id.contentHolder;
    public static final int LABEL = R.id.label;
    public static final int ICON = R.id.icon;
    public static final int PREVIEW_IMAGE = R.id.previewImage;
}
