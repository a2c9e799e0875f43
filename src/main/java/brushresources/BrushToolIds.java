/*
 * Names four brush R string ids; each copies its R field's value at class load.
 */
package brushresources;

import ly.img.android.pesdk.R;

/**
 * String resource ids, each one an R field.
 */
public final class BrushToolIds {
    private BrushToolIds() {
    }

    /**
     * Same strings as brush.BrushToolIds.delete and bringToFront, under other names.
     */
    public static final int titleDelete = R.string.pesdk_brush_button_delete;
    public static final int titleBringToFront = R.string.pesdk_brush_button_bringToFront;
    public static final int titleSoft = R.string.pesdk_brush_button_soft;
    public static final int titleEraser = R.string.pesdk_brush_button_eraser;
}
