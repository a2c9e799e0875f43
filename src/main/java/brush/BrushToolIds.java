/*
 * Names five R string ids of the brush tool; each copies its R field's value at class load.
 */
package brush;

import ly.img.android.pesdk.R;

/**
 * String resource ids, each one an R field.
 */
public final class BrushToolIds {
    private BrushToolIds() {
    }

    public static final int pesdk_brush_title_name = R.string.pesdk_brush_title_name;
    public static final int hardness = R.string.pesdk_brush_button_hardness;
    /**
     * A string id, unlike BrushToolIcons.size, which is a drawable id.
     */
    public static final int size = R.string.pesdk_brush_button_size;
    public static final int delete = R.string.pesdk_brush_button_delete;
    public static final int bringToFront = R.string.pesdk_brush_button_bringToFront;
}
