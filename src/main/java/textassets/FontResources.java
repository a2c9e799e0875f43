package textassets;

import ly.img.android.pesdk.R;

/**
 * Layout resource ids, each one an R field.
 */
public final class FontResources {
    private FontResources() {
    }

    public static final int fontItemLayout = R.layout.imgly_list_item_font;
}
