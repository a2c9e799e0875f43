package uires;

import ly.img.android.pesdk.R;

/**
 * Drawable resource ids, each one an R field.
 */
public final class DrawableIds {
    private DrawableIds() {
    }

    public static final int j = R.drawable.imgly_icon_add_clip;
    public static final int q = R.drawable.uires_q;
    public static final int r = R.drawable.uires_r;
}
