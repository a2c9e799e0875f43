/*
 * Holds drawable resource ids as static int fields of a class that can't be instantiated, each
 * copied from the generated R class so callers can refer to them under short names.
 */
package ov;

import ly.img.android.pesdk.R;

/**
 * Drawable resource ids, each one an R field.
 */
public final class a_2 {
    private a_2() {
    }

    /**
     * Each field name is the suffix of its drawable, so c reads R.drawable.ov_c and r reads
     * R.drawable.ov_r.
     */
    public static final int c = R.drawable.ov_c;
    public static final int d = R.drawable.ov_d;
    public static final int e = R.drawable.ov_e;
    public static final int f = R.drawable.ov_f;
    public static final int g = R.drawable.ov_g;
    public static final int h = R.drawable.ov_h;
    public static final int i = R.drawable.ov_i;
    public static final int j = R.drawable.ov_j;
    public static final int k = R.drawable.ov_k;
    public static final int l = R.drawable.ov_l;
    public static final int m = R.drawable.ov_m;
    public static final int n = R.drawable.ov_n;
    public static final int o = R.drawable.ov_o;
    public static final int p = R.drawable.ov_p;
    public static final int q = R.drawable.ov_q;
    public static final int r = R.drawable.ov_r;
}
