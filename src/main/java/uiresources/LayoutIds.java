/*
 * Names four layout resource ids; three drop the imgly_ prefix and shorten the file name, while
 * menu_main keeps it unchanged.
 */
package uiresources;

import ly.img.android.pesdk.R;

/**
 * Layout resource ids, each one an R field.
 */
public final class LayoutIds {
    private LayoutIds() {
    }

    public static final int confirmOverlay = R.layout.imgly_confirm_overlay;
    public static final int messageOverlay = R.layout.imgly_message_overlay;
    public static final int namedItem = R.layout.imgly_list_item_named;
    public static final int menu_main = R.layout.menu_main;
}
