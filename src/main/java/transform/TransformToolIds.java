package transform;

import ly.img.android.pesdk.R;

/**
 * String resource ids, each one an R field.
 */
public final class TransformToolIds {
    private TransformToolIds() {
    }

    public static final int pesdk_transform_title_name = R.string.pesdk_transform_title_name;
}
