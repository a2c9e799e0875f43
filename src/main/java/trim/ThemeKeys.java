package trim;

import ly.img.android.pesdk.R;

/**
 * Theme attribute resource ids, each one an R field.
 */
public final class ThemeKeys {
    private ThemeKeys() {
    }

    public static final int trimSliderFlag = R.attr.trimSliderFlag;
}
