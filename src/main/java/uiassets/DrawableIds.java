/*
 * Collects sixteen drawable resource ids under camelCase names. The uires and uiresources packages
 * declare classes with the same simple name, so the import decides which set a file sees.
 */
package uiassets;

import ly.img.android.pesdk.R;

/**
 * Drawable resource ids, each one an R field.
 */
public final class DrawableIds {
    private DrawableIds() {
    }

    /**
     * This field name does not follow its resource name, so a search for imgly_icon_crop_reset
     * leads here.
     */
    public static final int cropResetIcon = R.drawable.imgly_icon_crop_reset;
    public static final int fallbackIcon = R.drawable.fallback_icon;
    public static final int filterIconType1 = R.drawable.filter_icon_type1;
    public static final int filterIconType10 = R.drawable.filter_icon_type10;
    public static final int filterIconType6 = R.drawable.filter_icon_type6;
    public static final int filterIconType7 = R.drawable.filter_icon_type7;
    public static final int optionIconType2 = R.drawable.option_icon_type2;
    public static final int optionIconType5 = R.drawable.option_icon_type5;
    /**
     * Each pair is two independent ids; nothing here keeps First and Second in step.
     */
    public static final int pairType3First = R.drawable.pair_type3_first;
    public static final int pairType3Second = R.drawable.pair_type3_second;
    public static final int pairType4First = R.drawable.pair_type4_first;
    public static final int pairType4Second = R.drawable.pair_type4_second;
    public static final int staticIconType13 = R.drawable.static_icon_type13;
    public static final int staticIconType6 = R.drawable.static_icon_type6;
    public static final int staticIconType7 = R.drawable.static_icon_type7;
    public static final int staticIconType8 = R.drawable.static_icon_type8;
}
