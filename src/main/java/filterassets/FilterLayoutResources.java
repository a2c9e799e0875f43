package filterassets;

import ly.img.android.pesdk.R;

/**
 * Layout resource ids, each one an R field.
 */
public final class FilterLayoutResources {
    private FilterLayoutResources() {
    }

    public static final int filterItemLayout = R.layout.filter_item_layout;
    public static final int filterFolderSubitemLayout = R.layout.filter_folder_subitem_layout;
}
