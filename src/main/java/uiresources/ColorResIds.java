/*
 * Holds string resource ids only: single-letter fields for strings with the uiresources_ prefix,
 * and title fields for labels. Each value is read from R, so a string that is renamed or removed
 * from the resources breaks compilation here rather than failing at run time.
 */
package uiresources;

import ly.img.android.pesdk.R;

/**
 * String resource ids, each one an R field.
 */
public final class ColorResIds {
    private ColorResIds() {
    }

    /**
     * The letter fields d to t run without gaps in alphabetical order, each bound to the
     * uiresources_ string of the same letter.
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
    public static final int o = R.string.uiresources_o;
    public static final int p = R.string.uiresources_p;
    public static final int q = R.string.uiresources_q;
    public static final int r = R.string.uiresources_r;
    public static final int s = R.string.uiresources_s;
    public static final int t = R.string.uiresources_t;
    /**
     * From here on, each field carries the exact name of its string resource.
     */
    public static final int titleAudioOption = R.string.titleAudioOption;
    /**
     * The title fields from titleBlack to titleYellow are kept in alphabetical order.
     */
    public static final int titleBlack = R.string.titleBlack;
    public static final int titleBlue = R.string.titleBlue;
    public static final int titleColorPipette = R.string.titleColorPipette;
    public static final int titleGold = R.string.titleGold;
    public static final int titleGray = R.string.titleGray;
    public static final int titleGreen = R.string.titleGreen;
    public static final int titleLightBlue = R.string.titleLightBlue;
    public static final int titleLime = R.string.titleLime;
    public static final int titleOrange = R.string.titleOrange;
    public static final int titlePink = R.string.titlePink;
    public static final int titlePurple = R.string.titlePurple;
    public static final int titleRed = R.string.titleRed;
    public static final int titleTurquoise = R.string.titleTurquoise;
    public static final int titleViolet = R.string.titleViolet;
    public static final int titleWhite = R.string.titleWhite;
    public static final int titleYellow = R.string.titleYellow;
}
