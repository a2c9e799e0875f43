package brush;

import ly.img.android.pesdk.R;

/**
 * Drawable resource ids, each one an R field.
 */
public final class BrushToolIcons {
    private BrushToolIcons() {
    }

    public static final int size = R.drawable.imgly_icon_option_brush_size;
}
