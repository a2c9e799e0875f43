package compositionres;

import ly.img.android.pesdk.R;

/**
 * Layout resource ids, each one an R field.
 */
public final class ClipLayoutIds {
    private ClipLayoutIds() {
    }

    public static final int c = R.layout.compositionres_c;
}
