package is;

import ly.img.android.pesdk.R;

/**
 * String resource ids, each one an R field.
 */
public final class l_2 {
    private l_2() {
    }

    public static final int f = R.string.is_f;
    public static final int h = R.string.is_h;
}
