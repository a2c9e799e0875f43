/*
 * Re-exports sixteen string resource ids from the pesdk R class as static final int constants, so
 * other code can name them through this single holder.
 */
package tu;

import ly.img.android.pesdk.R;

/**
 * String resource ids, each one an R field.
 */
public final class f_2 {
    /**
     * The private constructor keeps the class from being instantiated, since it only holds
     * constants.
     */
    private f_2() {
    }

    /**
     * Each value comes from its R field.
     */
    public static final int d = R.string.uiresources_d;
    public static final int e = R.string.uiresources_e;
    public static final int f = R.string.uiresources_f;
    public static final int g = R.string.uiresources_g;
    public static final int h = R.string.uiresources_h;
    public static final int i = R.string.uiresources_i;
    public static final int j = R.string.uiresources_j;
    public static final int k = R.string.uiresources_k;
    public static final int l = R.string.uiresources_l;
    public static final int m = R.string.uiresources_m;
    public static final int n = R.string.uiresources_n;
    public static final int p = R.string.uiresources_p;
    public static final int q = R.string.uiresources_q;
    public static final int s = R.string.uiresources_s;
    public static final int t = R.string.uiresources_t;
    /**
     * Unlike the others, J takes its id from an R field without the uiresources_ prefix.
     */
    public static final int J = R.string.J;
}
