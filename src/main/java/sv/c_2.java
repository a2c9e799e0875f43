package sv;

import ly.img.android.pesdk.R;

/**
 * Layout resource ids, each one an R field.
 */
public final class c_2 {
    private c_2() {
    }

    public static final int d = R.layout.d;
}
