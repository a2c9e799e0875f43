/*
 * Collects drawable ids as static ints read from the library R class: numbered option icons, the
 * custom sticker icon, and the colour and white circle option drawables.
 */
package shared;

import ly.img.android.pesdk.R;

/**
 * Drawable resource ids, each one an R field.
 */
public final class DrawableIds {
    /**
     * The private constructor keeps instances from being created outside this class, so the fields
     * are read statically.
     */
    private DrawableIds() {
    }

    /**
     * The option icon numbers skip 2, 8 to 12 and 15. Each constant takes its value from the R
     * field of the same name.
     */
    public static final int option_icon_1 = R.drawable.option_icon_1;
    public static final int option_icon_3 = R.drawable.option_icon_3;
    public static final int option_icon_4 = R.drawable.option_icon_4;
    public static final int option_icon_5 = R.drawable.option_icon_5;
    public static final int option_icon_6 = R.drawable.option_icon_6;
    public static final int option_icon_7 = R.drawable.option_icon_7;
    public static final int option_icon_13 = R.drawable.option_icon_13;
    public static final int option_icon_14 = R.drawable.option_icon_14;
    public static final int option_icon_16 = R.drawable.option_icon_16;
    public static final int pesdk_icon_custom_sticker = R.drawable.pesdk_icon_custom_sticker;
    public static final int pesdk_option_color_circle = R.drawable.pesdk_option_color_circle;
    public static final int pesdk_option_white_circle = R.drawable.pesdk_option_white_circle;
}
