package optionassets;

import ly.img.android.pesdk.R;

/**
 * String resource ids, each one an R field.
 */
public final class ColorResources {
    private ColorResources() {
    }

    public static final int labelType0 = R.string.labelType0;
    public static final int labelType1 = R.string.labelType1;
    public static final int labelType2 = R.string.labelType2;
    public static final int labelType5 = R.string.labelType5;
}
