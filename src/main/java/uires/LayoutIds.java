package uires;

import ly.img.android.pesdk.R;

/**
 * Layout resource ids, each one an R field.
 */
public final class LayoutIds {
    private LayoutIds() {
    }

    public static final int f = R.layout.f;
    public static final int g = R.layout.g;
}
