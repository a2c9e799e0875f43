package transform;

import ly.img.android.pesdk.R;

/**
 * Drawable resource ids, each one an R field.
 */
public final class TransformDrawables {
    private TransformDrawables() {
    }

    public static final int firstIcon = R.drawable.imgly_icon_transform_rotate;
    public static final int secondIcon = R.drawable.imgly_icon_tool_flip;
}
