package shared;

import ly.img.android.pesdk.R;

/**
 * String resource ids, each one an R field.
 */
public final class ColorResIds {
    private ColorResIds() {
    }

    public static final int option_title_8 = R.string.option_title_8;
    public static final int option_title_9 = R.string.option_title_9;
}
