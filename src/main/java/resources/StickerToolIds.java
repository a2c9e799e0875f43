/*
 * Gathers twenty-five string ids for the sticker tool and its overlay buttons as static int
 * fields.
 */
package resources;

/**
 * String resource ids, each one an R field.
 */
public final class StickerToolIds {
    private StickerToolIds() {
    }

    public static final int a = R.string.resources_a;
    public static final int c = R.string.resources_c;
    public static final int f = R.string.resources_f;
    public static final int h = R.string.resources_h;
    public static final int k = R.string.resources_k;
    public static final int o = R.string.resources_o;
    /**
     * Adding a sticker has two ids, one for the tool option and one for the button, and they point
     * at different strings.
     */
    public static final int pesdk_option_tool_addSticker = R.string.pesdk_option_tool_addSticker;
    /**
     * The overlay buttons for bring to front, delete and flip each take their own string.
     */
    public static final int pesdk_overlay_button_bringToFront = R.string.pesdk_overlay_button_bringToFront;
    public static final int pesdk_overlay_button_delete = R.string.pesdk_overlay_button_delete;
    public static final int pesdk_overlay_button_flip = R.string.pesdk_overlay_button_flip;
    public static final int pesdk_sticker_button_add = R.string.pesdk_sticker_button_add;
    public static final int pesdk_sticker_title_name = R.string.pesdk_sticker_title_name;
    public static final int tool_item_title_removeBackground = R.string.tool_item_title_removeBackground;
    /**
     * The numbered option titles do not form a continuous run (1, 3 to 7, 10 to 14, 16), so code
     * should refer to each field by name rather than build names from a counter.
     */
    public static final int option_title_1 = R.string.option_title_1;
    public static final int option_title_3 = R.string.option_title_3;
    public static final int option_title_4 = R.string.option_title_4;
    public static final int option_title_5 = R.string.option_title_5;
    public static final int option_title_6 = R.string.option_title_6;
    public static final int option_title_7 = R.string.option_title_7;
    public static final int option_title_10 = R.string.option_title_10;
    public static final int option_title_11 = R.string.option_title_11;
    public static final int option_title_12 = R.string.option_title_12;
    public static final int option_title_13 = R.string.option_title_13;
    public static final int option_title_14 = R.string.option_title_14;
    public static final int option_title_16 = R.string.option_title_16;
}
