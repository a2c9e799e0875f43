package composition;

import ly.img.android.pesdk.R;

/**
 * String resource ids, each one an R field.
 */
public final class ResourceIds {
    private ResourceIds() {
    }

    public static final int pesdk_composition_title_name = R.string.pesdk_composition_title_name;
}
