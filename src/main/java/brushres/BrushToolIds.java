package brushres;

import ly.img.android.pesdk.R;

/**
 * String resource ids, each one an R field.
 */
public final class BrushToolIds {
    private BrushToolIds() {
    }

    public static final int b = R.string.pesdk_brush_button_color;
}
