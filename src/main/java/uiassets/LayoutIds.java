/*
 * Names five layout resource ids in camelCase after their layout files; uires and uiresources hold
 * classes with the same simple name.
 */
package uiassets;

import ly.img.android.pesdk.R;

/**
 * Layout resource ids, each one an R field.
 */
public final class LayoutIds {
    private LayoutIds() {
    }

    public static final int colorItemLayout = R.layout.color_item_layout;
    public static final int defaultItemLayout = R.layout.default_item_layout;
    public static final int folderLayout = R.layout.folder_layout;
    public static final int iconOptionLayout = R.layout.icon_option_layout;
    public static final int staticIconLayout = R.layout.static_icon_layout;
}
