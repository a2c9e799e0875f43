package sv;

import ly.img.android.pesdk.R;

/**
 * View resource ids, each one an R field.
 */
public final class b_2 {
    private b_2() {
    }

    public static final int a = R.id.sv_a;
    public static final int b = R.id.sv_b;
}
