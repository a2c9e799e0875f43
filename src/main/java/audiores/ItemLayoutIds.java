package audiores;

import ly.img.android.pesdk.R;

/**
 * Layout resource ids, each one an R field.
 */
public final class ItemLayoutIds {
    private ItemLayoutIds() {
    }

    public static final int a = R.layout.audiores_a;
    public static final int b = R.layout.audiores_b;
    public static final int c = R.layout.audiores_c;
}
