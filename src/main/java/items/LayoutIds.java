package items;

import ly.img.android.pesdk.R;

/**
 * Layout resource ids, each one an R field.
 */
public final class LayoutIds {
    private LayoutIds() {
    }

    public static final int activatableItem = R.layout.activatable_item;
    public static final int iconItem = R.layout.icon_item;
    public static final int spaceItem = R.layout.space_item;
}
