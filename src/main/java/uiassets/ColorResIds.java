package uiassets;

import ly.img.android.pesdk.R;

/**
 * String resource ids, each one an R field.
 */
public final class ColorResIds {
    private ColorResIds() {
    }

    public static final int sharedLabelFirst = R.string.sharedLabelFirst;
    public static final int sharedLabelSecond = R.string.sharedLabelSecond;
}
