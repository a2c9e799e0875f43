package extras;

import ly.img.android.pesdk.R;

/**
 * Drawable resource ids, each one an R field.
 */
public final class ExtraDrawableIds {
    private ExtraDrawableIds() {
    }

    public static final int imgly_icon_option_grid = R.drawable.imgly_icon_option_grid;
    public static final int imgly_icon_option_grid_active = R.drawable.imgly_icon_option_grid_active;
}
