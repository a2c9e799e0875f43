/*
 * Gives five drawable resource ids short names; the same resources are also exposed as f, F, T and
 * A in uiresources.DrawableIds.
 */
package tu;

import ly.img.android.pesdk.R;

/**
 * Drawable resource ids, each one an R field.
 */
public final class c_2 {
    private c_2() {
    }

    public static final int f = R.drawable.uiresources_f;
    public static final int z = R.drawable.uiresources_z;
    public static final int F = R.drawable.uiresources_big_f;
    public static final int T = R.drawable.uiresources_big_t;
    public static final int A = R.drawable.uiresources_big_a;
}
