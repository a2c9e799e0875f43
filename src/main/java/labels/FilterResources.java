package labels;

import ly.img.android.pesdk.R;

/**
 * String resource ids, each one an R field.
 */
public final class FilterResources {
    private FilterResources() {
    }

    public static final int backgroundModeName = R.string.backgroundModeName;
}
