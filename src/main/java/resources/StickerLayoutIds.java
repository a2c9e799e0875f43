/*
 * Holds five layout ids as static int fields, most of them for sticker list items and a sticker
 * panel.
 */
package resources;

/**
 * Layout resource ids, each one an R field.
 */
public final class StickerLayoutIds {
    private StickerLayoutIds() {
    }

    public static final int b = R.layout.resources_b;
    /**
     * The plain, add and list variants are separate layouts, each with its own id.
     */
    public static final int imgly_item_list_item_sticker = R.layout.imgly_item_list_item_sticker;
    public static final int imgly_item_list_item_sticker_add = R.layout.imgly_item_list_item_sticker_add;
    public static final int imgly_item_list_item_stickers_list = R.layout.imgly_item_list_item_stickers_list;
    public static final int sticker_panel = R.layout.sticker_panel;
}
