/*
 * Holds string resource ids as static int fields of a class that can't be instantiated, each
 * copied from the generated R class under a short name.
 */
package ov;

import ly.img.android.pesdk.R;

/**
 * String resource ids, each one an R field.
 */
public final class d_2 {
    private d_2() {
    }

    /**
     * Each field name is the suffix of its string resource, so a reads R.string.ov_a and p reads
     * R.string.ov_p.
     */
    public static final int a = R.string.ov_a;
    public static final int b = R.string.ov_b;
    public static final int c = R.string.ov_c;
    public static final int d = R.string.ov_d;
    public static final int e = R.string.ov_e;
    public static final int f = R.string.ov_f;
    public static final int g = R.string.ov_g;
    public static final int h = R.string.ov_h;
    public static final int i = R.string.ov_i;
    public static final int j = R.string.ov_j;
    public static final int k = R.string.ov_k;
    public static final int l = R.string.ov_l;
    public static final int m = R.string.ov_m;
    public static final int n = R.string.ov_n;
    public static final int o = R.string.ov_o;
    public static final int p = R.string.ov_p;
    public static final int r = R.string.ov_r;
}
