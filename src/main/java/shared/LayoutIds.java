package shared;

import ly.img.android.pesdk.R;

/**
 * Layout resource ids, each one an R field.
 */
public final class LayoutIds {
    private LayoutIds() {
    }

    public static final int imgly_list_item_color = R.layout.imgly_list_item_color;
    public static final int imgly_list_item_option = R.layout.imgly_list_item_option;
}
