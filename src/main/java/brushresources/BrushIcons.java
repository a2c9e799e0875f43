package brushresources;

import ly.img.android.pesdk.R;

/**
 * Drawable resource ids, each one an R field.
 */
public final class BrushIcons {
    private BrushIcons() {
    }

    public static final int imgly_icon_option_brush_eraser = R.drawable.imgly_icon_option_brush_eraser;
}
