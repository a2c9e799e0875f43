/*
 * Holds fourteen drawable resource ids: letter fields for uiresources_ drawables, and fields named
 * exactly after imgly icons.
 */
package uiresources;

import ly.img.android.pesdk.R;

/**
 * Drawable resource ids, each one an R field.
 */
public final class DrawableIds {
    private DrawableIds() {
    }

    /**
     * Lowercase letters map to uiresources_ followed by the same letter.
     */
    public static final int a = R.drawable.uiresources_a;
    public static final int f = R.drawable.uiresources_f;
    public static final int h = R.drawable.uiresources_h;
    public static final int l = R.drawable.uiresources_l;
    /**
     * Capitals map to the big_ variants; these three, together with f, carry the same ids as
     * tu.c_2.
     */
    public static final int A = R.drawable.uiresources_big_a;
    public static final int T = R.drawable.uiresources_big_t;
    public static final int F = R.drawable.uiresources_big_f;
    public static final int imgly_icon_delete = R.drawable.imgly_icon_delete;
    public static final int imgly_icon_option_brush_soft = R.drawable.imgly_icon_option_brush_soft;
    public static final int imgly_icon_option_color = R.drawable.imgly_icon_option_color;
    public static final int imgly_icon_option_line_width = R.drawable.imgly_icon_option_line_width;
    public static final int imgly_icon_play_pause_option = R.drawable.imgly_icon_play_pause_option;
    public static final int imgly_icon_to_front = R.drawable.imgly_icon_to_front;
}
