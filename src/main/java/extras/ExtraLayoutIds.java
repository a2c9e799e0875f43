package extras;

import ly.img.android.pesdk.R;

/**
 * Layout resource ids, each one an R field.
 */
public final class ExtraLayoutIds {
    private ExtraLayoutIds() {
    }

    public static final int imgly_list_item_text_design = R.layout.imgly_list_item_text_design;
    public static final int imgly_list_item_color_small = R.layout.imgly_list_item_color_small;
}
