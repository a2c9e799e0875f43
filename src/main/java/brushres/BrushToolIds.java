package brushres;

import ly.img.android.pesdk.R;

/**
 * Drawable resource ids, each one an R field.
 */
public final class BrushToolIds {
    private BrushToolIds() {
    }

    public static final int b = R.drawable.brushres_b;
}
